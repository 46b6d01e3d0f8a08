/*
 * Sets the shared visibility flag to false each time it is invoked.
 */
package components

import androidx.compose.runtime.MutableState

private class CopyTooltipDismissCallback(
    private val isVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isVisible.value = false
    }
}
