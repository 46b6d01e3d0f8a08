package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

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
        val statisticsManager = LocalStatisticsManager.current
      
            ToolVersionsGrid(tool) { availableVersion, generator ->
                statisticsManager.logger.logVararg(Fus.Counters.UI.installedTools) { val action: FusFieldDescriptions.UIToolAction = this
                    action.action = FusEnums.UIAction.INSTALL
                    action.tool = availableVersion.applicationType
                    action.build = availableVersion.build
                    action.source = FusEnums.UISource.OTHER_VERSIONS
                    action.generator = generator
                }
            }
    }
}
