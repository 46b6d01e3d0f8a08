/*
 * Sets the shared connect-dialog flag to true; a second call while it is already true changes
 * nothing.
 */
package compose.components

import androidx.compose.runtime.MutableState

internal class ServicesListShowDialog(private val connectServiceDialogState: MutableState<Boolean>): () -> Unit {

    override fun invoke() {
        connectServiceDialogState.value = true
    }

}
