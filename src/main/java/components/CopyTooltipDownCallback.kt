/*
 * Sets the shared tooltip text to the fixed copied text on every call; the received offset is
 * ignored.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class CopyTooltipDownCallback(
    private val copiedTooltipText: String,
    private val tooltipText: MutableState<String>
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        tooltipText.value = copiedTooltipText
    }
}
