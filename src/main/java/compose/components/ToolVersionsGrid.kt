/*
 * Renders the feed's builds of one tool as cards in an adaptive grid. Each card's actions depend
 * on whether the application manager's state holds a local entry for that build. That state is
 * collected, so progress and completed installs recompose the cards. Every action logs or reports
 * first, then starts its work through the application manager's launch. The What's new link
 * navigates to a screen for the feed item.
 */
package compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import compose.components.layout.Card
import compose.views.tools.components.InstallProgress
import jewel.Button
import jewel.unit
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.Screen

/**
 * The builds of [model]'s tool that the feed offers, newest first: a build that isn't installed is installed with its
 * button ([onClick] is told), an installed one is opened, or installed once more next to the installed one.
 */
@Composable
fun ToolVersionsGrid(model: ApplicationManagerModelRemoteEntryModel, onClick: (RemoteFeedItem, UIGenerator) -> Unit) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    val state by applicationManager.state.collectAsState()
    // Cells are at least 24 units wide, and the number of columns follows the available width.
    LazyVerticalGrid(GridCells.Adaptive(24.unit)) {
        // Builds are the grid keys, so each must appear once in the feed; duplicate keys are
        // rejected by the lazy grid.
        items(model.versions.reversed(), key = { it.build }) { version ->
            val local = state.matchLocalEntry(model, version.build)
            // The build is also the test tag, so tests can find a card by its build.
            Card(version.version, version.build, Modifier.testTag(version.build), actions = {
                val progress = local?.progress
                if (progress != null) InstallProgress(progress)
                else Row(verticalAlignment = Alignment.CenterVertically) {
                    if (local == null) {
                        Button(i18n.tr("Install"), {
                            // The caller is told of the install with a mouse generator before the
                            // install is launched.
                            onClick(version, UIGenerator.MOUSE)
                            applicationManager.launch(block = GridItemInstallCoroutine(applicationManager, version.applicationType, version.build))
                        })
                    } else {
                        Button(i18n.tr("Open"), {
                            statisticsManager.logger.logVararg(Fus.Counters.UI.installedTools, GridMenuOpenAction(version))
                            // The local entry's channel is used, so the installed copy of this
                            // build is the one activated.
                            applicationManager.launch { applicationManager.activateApplication(version.applicationType, local.channelId, null) }
                        })
                        Spacer(Modifier.width(1.unit))
                        LinkButton(i18n.tr("Install again"), {
                            // The feed item is turned into the model's item form for the log.
                            statisticsManager.logger.logVararg(Fus.Counters.UI.installedTools, GridMenuOtherVersionAction(ApplicationManagerModelRemoteFeedItem.fromFeedItem(version)))
                            applicationManager.launch(block = GridMenuInstallCoroutine(applicationManager, version))
                        })
                    }
                }
            }, details = version.whatsNew?.let {
                @Composable {
                    LinkButton(i18n.tr("What's new"), {
                        navigator.navigate(Screen.WhatsNewInAvailableTool(ApplicationManagerModelRemoteFeedItem.fromFeedItem(version), version.applicationType))
                    })
                }
            })
        }
    }
}
