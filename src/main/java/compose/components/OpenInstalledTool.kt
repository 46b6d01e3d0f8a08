/*
 * Launches an installed tool when it is clicked. It first marks the shared openingState as true,
 * then notifies the caller and calls openTool with statistics tags marking a mouse-triggered
 * launch of an installed tool. No specific open item is passed.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenInstalledTool(
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val openingState: MutableState<Boolean>,
    private val onToolLaunched: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // This is set before any other step so observers of the state can react at once. Nothing
        // in this class sets it back to false.
        openingState.value = true
        onToolLaunching()
        openTool(
            applicationManager = applicationManager,
            statisticsManager = statisticsManager,
            tool = entry,
            eventGenerator = FusEnums.UIGenerator.MOUSE,
            eventType = FusEnums.ToolType.INSTALLED,
            onLaunch = LaunchToolCallback(onToolLaunched),
        )
    }
}
