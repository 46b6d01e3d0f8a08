/*
 * Shows a tool's other versions in a ToolVersionsGrid inside a non-scrolling View, and logs an
 * install event to the installedTools counter whenever the grid calls back with a version and a
 * generator.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums

import components.layout.View
import components.layout.defaultViewContentPaddings

import compose.components.ToolVersionsGrid

@Composable
fun OtherVersions(tool: ApplicationManagerModelRemoteEntryModel) {
    // Keep the default vertical paddings but drop the horizontal ones
    View(
        scrollable = false,
        contentPadding = PaddingValues(
            start = 0.dp,
            top = defaultViewContentPaddings.calculateTopPadding(),
            end = 0.dp,
            bottom = defaultViewContentPaddings.calculateBottomPadding()
        )
    ) {
        // Read inside the View content so that the callback captures the statistics manager
        // provided at this point of the composition.
        val statisticsManager = LocalStatisticsManager.current
      
            ToolVersionsGrid(tool) { availableVersion, generator ->
                statisticsManager.logger.logVararg(Fus.Counters.UI.installedTools) {
                    action = FusEnums.UIAction.INSTALL
                    // The this. prefix is required because the function parameter tool and the
                    // lambda parameter generator would otherwise shadow the receiver's fields.
                    this.tool = availableVersion.applicationType
                    build = availableVersion.build
                    source = FusEnums.UISource.OTHER_VERSIONS
                    this.generator = generator
                }
            }
    }
}
