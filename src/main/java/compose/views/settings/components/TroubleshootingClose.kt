/*
 * Closes troubleshooting by setting the shared flag to false, undoing what TroubleshootingClicked
 * sets.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

internal class TroubleshootingClose(val troubleshootingState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setTroubleshooting(
            troubleshootingState,
            false,
        )
    }
}
