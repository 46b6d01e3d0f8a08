/*
 * Handles a launch request for one service instance. Only Launcher.Browser does anything: it
 * starts a coroutine in localScope. That coroutine first logs the services UI counter, with
 * ServicesListProjectsTabAction filling its tab-action fields, then passes the instance URL to
 * openUrl. Any other launcher is ignored.
 */
package compose.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ServicesListLauncherHandler(private val localScope: CoroutineScope,
                                           private val statisticsManager: StatisticsManager,
                                           private val osIntegrationManager: OSIntegrationManager,
                                           private val instance: ServiceInstance): (Launcher, FusEnums.UIGenerator) -> Unit {

    override fun invoke(launcher: Launcher, generator: FusEnums.UIGenerator)  {
        when (launcher) {
            Launcher.Browser -> {
                // invoke returns at once; logging then opening run later in this order, and not at
                // all if the scope is already cancelled.
                localScope.launch {
                    statisticsManager.logger.logVararg(Fus.Counters.UI.services, ServicesListProjectsTabAction(generator))
                    osIntegrationManager.openUrl(instance.instanceUrl)
                }
            }
            else -> {}
        }
    }

}
