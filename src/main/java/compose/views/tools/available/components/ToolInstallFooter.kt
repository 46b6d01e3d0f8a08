/*
 * Shows either the install button or the install progress for one build of an available tool, plus
 * an optional link to that build's what's-new screen. The choice comes from looking the build up
 * in the application manager's state flow. A click on Install first runs the caller's
 * onInstallClick, then starts installApplication in the application manager's coroutine scope.
 * Once the state reports progress for that build, InstallProgress takes the button's place.
 */
package compose.views.tools.available.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra
import compose.components.LinkButton
import compose.views.tools.components.InstallProgress
import jewel.Button
import jewel.unit
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.Screen
import unnamed.APP_HORIZONTAL_PADDING

/**
 * The install button of an available tool, for [toolVersion] (by default the newest build of [model]), with its
 * progress while it installs, and a link to what the version brings when [displayWhatsNewLink].
 */
@Composable
fun ToolInstallFooter(
    model: ApplicationManagerModelRemoteEntryModel,
    toolVersion: ApplicationManagerModelRemoteFeedItem? = null,
    displayWhatsNewLink: Boolean = true,
    onInstallClick: () -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    // Without an explicit version the model's own feed item is used, so the lookup, the install
    // and the link all refer to the same build.
    val version = toolVersion ?: model.feedItem
    val state by applicationManager.state.collectAsState()
    // A null entry or null progress shows the button, and any progress value replaces it.
    val progress = state.matchLocalEntry(model, version.build)?.progress
    Row(Modifier.fillMaxWidth().height(3.5.unit).padding(horizontal = APP_HORIZONTAL_PADDING), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) {
            if (progress != null) InstallProgress(progress)
            else Button(i18n.tr("Install"), {
                onInstallClick()
                // onInstallClick runs before the install coroutine starts, so the caller sees the
                // click whatever the install does later.
                applicationManager.launch { applicationManager.installApplication(version.applicationType, version.build) }
            }, isDefault = true)
        }
        // The link needs both the flag and a whatsNew value on the version. Navigation carries the
        // chosen version and its application type.
        if (displayWhatsNewLink && version.whatsNew != null) {
            Row(Modifier.padding(start = 3.unit), horizontalArrangement = Arrangement.End) {
                LinkButton(i18n.tra("What's new in {version}", "version" to version.version), {
                    navigator.navigate(Screen.WhatsNewInAvailableTool(version, version.applicationType))
                })
            }
        }
    }
}
