/*
 * Proposes installing a remote feed item: the title shows the tool name and version, and the
 * accept button installs that item's build.
 */
package compose.views

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import kotlinx.coroutines.launch
import navigation.LocalNavigator

/**
 * A proposal to install [feedItem]: accepting it installs that build; either answer leaves the screen.
 */
@Composable
fun ProposeInstall(feedItem: RemoteFeedItem) {
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val applicationManager = LocalApplicationManager.current
    ProposalView(i18n.tr("Install"), i18n.tr("Not now"), {
        // The install is launched in the application manager's scope, so navigation back does not
        // wait for it.
        applicationManager.launch { applicationManager.installApplication(feedItem.applicationType, feedItem.build) }
        navigator.back()
    }, { navigator.back() }) {
        Text("${toolName(feedItem.applicationType)} ${feedItem.version}", style = MaterialTheme.typography.h6)
    }
}
