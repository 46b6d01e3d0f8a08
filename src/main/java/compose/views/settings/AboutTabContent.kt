/*
 * Renders the About tab as a column: an app card for the update info, a divider, then a links list
 * with the settings links and the third-party software link. The class is a composable function
 * object, so callers build it with updates, i18n and the statistics manager and then invoke it.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.manager.StatisticsManager
import components.layout.ViewDelimiter
import compose.components.ToolLinksList
import compose.components.layout.defaultItemContentPadding
import compose.views.settings.components.AppCard
import jewel.unit
import org.xnap.commons.i18n.I18n
import views.ThirdPartySoftwareLink

internal class AboutTabContent(
        private val updates: UpdateInfo, private val i18n: I18n, private val statisticsManager: StatisticsManager
) : @Composable () -> Unit {

    @Composable
    override fun invoke() = Column(modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
        // Horizontal padding is zero, and the top and bottom padding come from
        // defaultItemContentPadding.
        AppCard(updates = updates, contentPadding = PaddingValues(start = 0.unit,
                top = defaultItemContentPadding.calculateTopPadding(),
                end = 0.unit,
                bottom = defaultItemContentPadding.calculateBottomPadding()))
        ViewDelimiter()
        ToolLinksList {
            // SettingsLinksContent is built and then invoked at once, inside the links list,
            // before the third-party link.
            SettingsLinksContent(i18n, statisticsManager)()
            ThirdPartySoftwareLink(statisticsManager)
        }
    }
}
