/*
 * Function object that dismisses the disconnect-service dialog by setting its state to null; the
 * UIGenerator argument is not read.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

internal class DisconnectServiceDialogLambda(private val disconnectServiceDialogState: MutableState<ServiceInstance?>) : (UIGenerator) -> Unit {
    override fun invoke(generator: UIGenerator) {
        disconnectServiceDialogState.value = null
    }
}
