/*
 * Function object that hides the connect-service dialog by setting its flag false, then calls
 * cancelLogin on the provider.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.accounts.SpaceAccountProvider

internal class CancelLoginLambda(private val provider: SpaceAccountProvider, private val connectServiceDialogState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        connectServiceDialogState.value = false
        provider.cancelLogin()
    }
}
