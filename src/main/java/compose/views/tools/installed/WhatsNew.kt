/*
 * Shows release notes for one tool version with an optional update footer. It reads the
 * application manager's state, picks the installed tool that matches the given application and
 * channel, and shows its what's-new content. The footer's skip and update actions each log a usage
 * event tagged with this version, and skip also navigates back.
 */
package compose.views.tools.installed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import components.layout.View
import compose.views.tools.installed.components.ToolUpdateFooter
import navigation.LocalNavigator

@Composable
fun WhatsNew(
    toolVersion: ApplicationManagerModelRemoteFeedItem,
    idAndChannel: ApplicationIdAndChannel,
    isDetected: Boolean = false,
    installedViaLink: Boolean = false
) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val applicationManager = LocalApplicationManager.current
    // Because this is collected as state, the screen recomposes whenever the manager state
    // changes, and the tool lookup below runs again.
    val state = applicationManager.state.collectAsState()
    // Pick the tool list matching how the tool got onto this machine
    val localTools = when {
        // isDetected is checked first, so the manual list is used when both flags are true.
        isDetected -> state.value.manual
        installedViaLink -> state.value.auto
        else -> state.value.local
    }
    // first throws if no tool matches both the application id and the channel id; if several
    // match, the earliest one is used.
    val tool = localTools.first { it.feedItem.applicationType == idAndChannel.applicationId && it.channelId == idAndChannel.channelId }

    // The footer appears only when the tool has a default update. Its what's-new link shows only
    // when that update's build differs from the viewed version's build.
    View(
        bottomBarVisible = tool.defaultUpdate != null,
        bottomBar = {
            val updateAvailable = toolVersion.build != tool.defaultUpdate?.build
            ToolUpdateFooter(
                model = tool,
                displayWhatsNewLink = updateAvailable,
                onSkipping = {
                    statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                        action = FusEnums.UIAction.SKIP
                        generator = FusEnums.UIGenerator.MOUSE
                        withTool(toolVersion)
                    }
                    navigator.back()
                },
                onUpdating = {
                    statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                        action = FusEnums.UIAction.UPDATE
                        generator = FusEnums.UIGenerator.MOUSE
                        withTool(toolVersion)
                    }
                }
            )
        }
    ) {
        // When the version has no what's-new content, the body stays empty.
        toolVersion.whatsNew?.let { compose.components.WhatsNew(it) }
    }
}
