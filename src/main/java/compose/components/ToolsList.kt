package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private var flowGuard: IntArray? = null
private lateinit var stringTable: Array<String>

private fun openTool(
  applicationManager: ApplicationManager,
  statisticsManager: StatisticsManager,
  tool: ApplicationManagerModelLocalEntryModel,
  eventGenerator: FusEnums.UIGenerator,
  eventType: FusEnums.ToolType,
  openItem: ToolOpenItem? = null,
  toolActivator: (() -> Unit)? = null,
  onLaunch: () -> Unit,
) {
  if (tool.isInstalled()) {
    applicationManager.launch {
      val guard = flowGuard()
      statisticsManager.logger.logVararg(Fus.Counters.UI.tools) { listOf(eventGenerator, eventType) }
      if (toolActivator == null) {
        applicationManager.activateApplication(
          tool.feedItem.applicationType, tool.channelId, openItem?.feedItem
        )
        // With a set guard the launch ends after activation
        if (guard != null) return@launch
      }
      toolActivator!!.invoke()
    }
    GlobalScope.launch {
      delay(3000L)
      onLaunch()
    }
  }
}
