/*
 * Callback that logs one event to the installed-tools popup usage counter, with
 * ToolsListKtInstalledToolMenu21 filling the event as a close.
 */
package compose.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ToolsListKtInstalledToolMenu2(
    private val statisticsManager: StatisticsManager
) : Function0<Unit> {
    override fun invoke() {
        statisticsManager.logger.logVararg(
            Fus.Counters.UI.installedToolsPopup,
            ToolsListKtInstalledToolMenu21
        )
    }
}
