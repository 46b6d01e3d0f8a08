/*
 * Launches a child entry of an installed tool when it is clicked. It notifies the caller first,
 * then calls openTool with the entry, the chosen ToolOpenItem and statistics tags marking a
 * mouse-triggered child launch.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpenChildTool(
    private val onToolLaunching: () -> Unit,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val item: ToolOpenItem,
    private val onToolLaunched: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // onToolLaunching runs synchronously before openTool starts. onToolLaunched is only
        // wrapped in LaunchToolCallback and handed to openTool as onLaunch, so when it fires is up
        // to openTool.
        onToolLaunching()
        openTool(
            applicationManager = applicationManager,
            statisticsManager = statisticsManager,
            tool = entry,
            eventGenerator = FusEnums.UIGenerator.MOUSE,
            eventType = FusEnums.ToolType.CHILD_INSTALLED,
            openItem = item,
            onLaunch = LaunchToolCallback(onToolLaunched),
        )
    }
}
