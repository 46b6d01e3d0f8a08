/*
 * Renders the footer of an installed tool entry. While the model has no progress, it shows an
 * update button, plus a skip button when the entry is not detected. Once progress appears, those
 * buttons fade out and an install progress indicator fades in at the same spot. A right-aligned
 * what's-new link is optional. Each button's handler is a lambda built by a factory; it launches a
 * coroutine on the application manager, which first calls the caller's callback and then asks the
 * manager to update or skip.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.fus.FusEnums

import compose.components.WhatsNewInToolLink
import compose.components.decorations.FadeInOut
import compose.views.tools.components.InstallProgress

import jewel.Button
import jewel.unit

import kotlinx.coroutines.launch

@Composable
fun ToolUpdateFooter(
    model: ApplicationManagerModelLocalEntryModel,
    displayWhatsNewLink: Boolean = true,
    onSkipping: () -> Unit = {},
    onUpdating: () -> Unit = {}
) {
    // Both values come from composition locals, so providers for them must exist higher in the
    // composition.
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current

    // A null progress means nothing is running. For example, a non-null progress hides the buttons
    // and shows InstallProgress instead.
    val progress = model.progress

    Row(
        Modifier.fillMaxWidth().height(3.5.unit), verticalAlignment = Alignment.CenterVertically
    ) {

        // The Box stacks the two FadeInOut blocks so the buttons and the progress indicator share
        // the same place.
        Box {
            FadeInOut(progress == null) {
                Row(verticalAlignment = Alignment.Top) {
                    Button(
                        i18n.tr(messageTable[2]), onClick = toolUpdateClick(applicationManager, onUpdating, model), isDefault = true
                    )
                    Spacer(Modifier.width(1.unit))
                    // Only entries that are not detected can skip the default update.
                    if (!model.isDetected) {
                        Button(
                            i18n.tr(messageTable[9]), onClick = toolSkipClick(applicationManager, onSkipping, model)
                        )
                    }
                }
            }
            FadeInOut(progress != null) {
                // The visibility flag does not smart-cast progress, so the null check is repeated
                // here.
                progress?.let {
                    InstallProgress(progress = it)
                }
            }
        }

        if (displayWhatsNewLink) {
            // weight(1f) takes the width left over after the Box, and End pushes the link to the
            // right edge.
            Row(
                modifier = Modifier.padding(start = 3.unit).weight(1f), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top
            ) {
                FadeInOut(model.defaultUpdate?.whatsNew != null) {
                    WhatsNewInToolLink(model, FusEnums.UISource.TOOL_SETTINGS, showIcon = true)
                }
            }
        }
    }
}

/**
 * Builds a click handler that runs the suspending update in the application manager's coroutine
 * scope.
 */
private fun toolUpdateClick(
    applicationManager: ApplicationManager, onUpdating: () -> Unit, model: ApplicationManagerModelLocalEntryModel
) = fun() {
    applicationManager.launch {
        updateTool(applicationManager, onUpdating, model)
    }
}

private suspend fun updateTool(
    applicationManager: ApplicationManager,
    onUpdating: () -> Unit,
    localInstallModel: ApplicationManagerModelLocalEntryModel
) {
    // The callback runs before the update request, so callers are notified even if the update
    // suspends for a long time or throws.
    onUpdating()
    // Detected entries go through updateLocalApplication and others through updateApplication,
    // both keyed by application type and channel id.
    if (localInstallModel.isDetected) {
        applicationManager.updateLocalApplication(localInstallModel.feedItem.applicationType, localInstallModel.channelId)
    } else {
        applicationManager.updateApplication(localInstallModel.feedItem.applicationType, localInstallModel.channelId)
    }
}

private fun toolSkipClick(
    applicationManager: ApplicationManager, onSkipping: () -> Unit, model: ApplicationManagerModelLocalEntryModel
) = fun() {
    applicationManager.launch {
        skipTool(applicationManager, onSkipping, model)
    }
}

private suspend fun skipTool(
    applicationManager: ApplicationManager, onSkipping: () -> Unit, localInstallModel: ApplicationManagerModelLocalEntryModel
) {
    // As with updating, the callback runs before the manager is asked to skip the default update
    // item.
    onSkipping()
    applicationManager.skipDefaultUpdateItem(localInstallModel.feedItem.applicationType, localInstallModel.channelId)
}

// The footer's captions: their text is not in this source.
private val messageTable: Array<String> = Array(10) { "" }
