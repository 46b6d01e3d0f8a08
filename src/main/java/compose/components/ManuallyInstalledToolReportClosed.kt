/*
 * Logs a mouse-driven close of the installed-tools popup, marked as manually installed, whenever
 * this callback is invoked.
 */
package compose.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ManuallyInstalledToolReportClosed(
    private val statisticsManager: StatisticsManager,
) : () -> Unit {

    override fun invoke() {
        // The lambda sets the event fields before logging; only the action differs from the opened
        // report.
        statisticsManager.logger.logVararg(Fus.Counters.UI.installedToolsPopup, {
            this.generator = FusEnums.UIGenerator.MOUSE
            this.manuallyInstalled = true
            this.action = FusEnums.UIAction.CLOSE
        })
    }
}
