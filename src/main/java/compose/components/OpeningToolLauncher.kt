/*
 * Launches an installed tool and marks it as opening: it sets `openingState`, then notifies
 * `onToolLaunching`, then calls `openTool` with mouse and installed-tool statistics tags, with
 * `onToolLaunched` as the completion callback.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

internal class OpeningToolLauncher(
  private val onToolLaunching: () -> Unit,
  private val applicationManager: ApplicationManager,
  private val statisticsManager: StatisticsManager,
  private val tool: ApplicationManagerModelLocalEntryModel,
  private val openingState: MutableState<Boolean>,
  private val onToolLaunched: () -> Unit,
) {
  operator fun invoke() {
    // The flag is set first and is not cleared anywhere in this class.
    openingState.value = true
    onToolLaunching()
    openTool(
      applicationManager,
      statisticsManager,
      tool,
      FusEnums.UIGenerator.MOUSE,
      FusEnums.ToolType.INSTALLED
    ) { onToolLaunched() }
  }
}
