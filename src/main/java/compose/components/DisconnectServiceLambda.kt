/*
 * Zero-argument callback that writes its captured, non-null service instance into a shared
 * MutableState, so readers of that state recompose with it.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ServiceInstance

internal class DisconnectServiceLambda(private val instance: ServiceInstance, private val disconnectServiceDialogState: MutableState<ServiceInstance?>) : Function0<Unit> {

    override fun invoke() {
        // Opens the disconnect dialog for this service instance
        disconnectServiceDialogState.value = instance
    }
}
