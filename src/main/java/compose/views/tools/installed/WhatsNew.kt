package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import components.layout.View
import compose.views.tools.installed.components.ToolUpdateFooter
import navigation.localNavigator

@Composable
fun WhatsNew(
    toolVersion: ApplicationManagerModelRemoteFeedItem,
    idAndChannel: ApplicationIdAndChannel,
    isDetected: Boolean = false,
    installedViaLink: Boolean = false
) {
    val navigator = localNavigator.current
    val statisticsManager = localStatisticsManager.current
    val applicationManager = localApplicationManager.current
    val state = applicationManager.state.collectAsState()
    // Pick the tool list matching how the tool got onto this machine
    val localTools = when {
        isDetected -> state.value.manual
        installedViaLink -> state.value.auto
        else -> state.value.local
    }
    val tool = localTools.first { it.feedItem.applicationType == idAndChannel.applicationId && it.channelId == idAndChannel.channelId }

    View(
        first = tool.defaultUpdate != null,
        secondCol = {
            val updateAvailable = toolVersion.build != tool.defaultUpdate?.build
            ToolUpdateFooter(
                tool = tool,
                updateAvailable = updateAvailable,
                onSkipAll = {
                    statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                        action = FusEnums.UIAction.SKIP
                        generator = FusEnums.UIGenerator.MOUSE
                        withTool(toolVersion)
                    }
                    navigator.back()
                },
                onUpdate = {
                    statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                        action = FusEnums.UIAction.UPDATE
                        generator = FusEnums.UIGenerator.MOUSE
                        withTool(toolVersion)
                    }
                }
            )
        }
    ) {
        compose.components.WhatsNew(toolVersion.whatsNew!!)
    }
}
