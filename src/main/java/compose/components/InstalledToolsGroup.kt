/*
 * Renders each automatically installed tool as an InstalledTool row, wiring in its launch and
 * uninstall actions. Each row is keyed by application type and channel, so its remembered opening
 * state stays with the same tool when the list changes. A row is marked available when the remote
 * model has an entry of the same application type. A spacer follows only when the available group
 * is visible.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.decorations.rememberResettableState
import compose.components.layout.CollapsibleColumnScope

internal class InstalledToolsGroup(
    private val automaticallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    private val availableGroupVisible: Boolean,
    private val model: ModelJson,
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>,
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val onToolLaunched: () -> Unit
) {
    @Composable
    operator fun invoke(scope: CollapsibleColumnScope) {
        automaticallyInstalledTools.forEach {
            key(ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId)) {
                // The opening flag starts false. It is passed to the row as its current value and,
                // through OpenInstalledTool, as the state a launch can change.
                val openingState = rememberResettableState(false, openingStateDuration)

                // The tool is also offered remotely when any remote entry has the same application type
                val isAvailable = model.remote.any { remoteTool ->
                    remoteTool.feedItem.applicationType == it.feedItem.applicationType
                }

                // The uninstall setter is remembered per uninstallingToolState, so recomposition
                // reuses one instance rather than creating a new one each time.
                InstalledTool(
                    it,
                    false,
                    false,
                    isAvailable,
                    openingState.value,
                    true,
                    OpenInstalledTool(
                        onToolLaunching,
                        applicationManager,
                        statisticsManager,
                        it,
                        openingState,
                        onToolLaunched
                    ),
                    remember(uninstallingToolState) { UninstallInfoSetter(uninstallingToolState) },
                )
            }
        }

        // Without a visible available group no spacer is added, so the list ends without a gap.
        if (availableGroupVisible) {
            ToolsGroupSpacer()
        }
    }
}
