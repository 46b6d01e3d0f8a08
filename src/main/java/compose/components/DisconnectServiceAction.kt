/*
 * Disconnects one service instance when invoked and records the user action in usage statistics.
 * The disconnect and the statistics event run together in a coroutine on the service manager's
 * scope, and the dialog state is cleared without waiting for them to finish.
 */
package compose.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.launch

internal class DisconnectServiceAction(
    private val serviceManager: ServiceManager,
    private val instance: ServiceInstance,
    private val statisticsManager: StatisticsManager,
    private val disconnectServiceDialogState: MutableState<ServiceInstance?>
) : (UIGenerator) -> Unit {
    /**
     * The generator passed in is copied into the logged event, so the statistics record which UI
     * element started the disconnect.
     */
    override fun invoke(generator: UIGenerator) {
        serviceManager.launch {
            serviceManager.disconnect(instance.id)

            // Services whose parent requires login are counted as a LOGOUT and all others as a
            // REMOVE; apart from the action, both events carry the same fields.
            if (instance.parent.requiresLogin) {
                statisticsManager.logger.logVararg(
                    UI.servicesActions,
                    {
                        action = UIAction.LOGOUT
                        this.generator = generator
                        source = UISource.SERVICE_TAB
                        service = instance.parent.fusId
                    }
                )
            } else {
                statisticsManager.logger.logVararg(
                    UI.servicesActions,
                    {
                        action = UIAction.REMOVE
                        this.generator = generator
                        source = UISource.SERVICE_TAB
                        service = instance.parent.fusId
                    }
                )
            }
        }
        // This runs right after the coroutine is launched, not after it completes, so the dialog
        // closes while the disconnect may still be in progress.
        disconnectServiceDialogState.value = null
    }
}
