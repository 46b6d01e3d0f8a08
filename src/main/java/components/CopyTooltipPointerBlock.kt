/*
 * A suspend block run in a pointer input scope; it gives detectDown a callback that sets the
 * tooltip text to the copied text.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

private class CopyTooltipPointerBlock(
    private val copiedTooltipText: String,
    private val tooltipText: MutableState<String>
) {
    suspend fun invoke(scope: PointerInputScope) {
        scope.detectDown(CopyTooltipDownCallback(copiedTooltipText, tooltipText))
    }
}
