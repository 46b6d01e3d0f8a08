/*
 * Shows the release notes for one remote tool version, with an install footer at the bottom. It
 * finds the tool in the application manager's state by application type, checks whether that build
 * is installed and idle, and hides the footer once it is.
 */
package compose.views.tools.available

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import compose.components.WhatsNew
import compose.views.tools.available.components.ToolInstallFooter
import components.layout.View

@Composable
fun WhatsNew(toolVersion: ApplicationManagerModelRemoteFeedItem, applicationId: String) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val state = applicationManager.state.collectAsState()
    // `first` throws if no remote tool has this application type, so the caller must pass an id
    // present in the state.
    val tool = state.value.remote.first { it.feedItem.applicationType == applicationId }
    val localEntry = state.value.matchLocalEntry(tool, toolVersion.build)
    val progress = localEntry?.progress
    val installedCount = tool.installedBuilds.size
    // Recomputed whenever the install progress or the number of installed builds changes
    val installed = remember(progress, installedCount) { mutableStateOf(progress == null && toolVersion.build in tool.installedBuilds) }
    View(bottomBarVisible = !installed.value, bottomBar = {
        ToolInstallFooter(tool, toolVersion, false, {
            // The install callback records a mouse-driven install action on this version.
            statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                this.action = FusEnums.UIAction.INSTALL
                this.generator = FusEnums.UIGenerator.MOUSE
                withTool(toolVersion)
            }
        })
    }) { toolVersion.whatsNew?.let { WhatsNew(it) } }
}
