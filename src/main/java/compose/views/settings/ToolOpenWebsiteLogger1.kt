/*
 * Logs the UI toolOpenWebsite counter through the statistics manager's logger, passing
 * ToolOpenWebsiteAction1 to logVararg with it.
 */
package compose.views.settings

import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.manager.StatisticsManager

internal class ToolOpenWebsiteLogger1(private val statisticsManager: StatisticsManager) : () -> Unit {
  override fun invoke() {
    statisticsManager.logger.logVararg(UI.toolOpenWebsite, ToolOpenWebsiteAction1)
  }
}
