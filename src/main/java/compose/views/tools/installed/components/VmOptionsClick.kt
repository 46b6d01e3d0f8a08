/*
 * Handles a click on the VM options link. It first logs a counter event recording an open done by
 * mouse. Then, in a coroutine, it opens the user VM options file for the tool's application type
 * and channel.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.launch

fun vmOptionsClick(
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    tool: ApplicationManagerModelLocalEntryModel,
    osIntegration: OSIntegrationManager
) {
    statisticsManager.logger.log(Fus.Counters.UI.VMOptions, FusEnums.UIAction.OPEN, FusEnums.UIGenerator.MOUSE)
    // The coroutine is launched in applicationManager's scope, so the click handler returns
    // without waiting for the file to open.
    applicationManager.launch {
        applicationManager.openUserVmOptionsFile(tool.feedItem.applicationType, tool.channelId, osIntegration)
    }
}
