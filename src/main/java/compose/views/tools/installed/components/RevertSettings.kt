/*
 * Groups the VM options section with a Revert link for an installed tool. Revert clears the
 * IntelliJ xmx, sets the data location to an empty string and keeps every other setting. The
 * application manager then applies the result in its coroutine scope for the tool's application
 * type and channel.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import compose.components.decorations.SecondaryText
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

/** The link to the tool's VM options file, and the link that reverts its Xmx and data location to the defaults. */
@Composable
fun RevertSettings(
    i18n: I18n,
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    model: ApplicationManagerModelLocalEntryModel,
    os: OSIntegrationManager,
) = Column {
    VmOptionsSection(i18n, statisticsManager, applicationManager, model, os)
    Row {
        LinkButton(i18n.tr("Revert"), {
            // Read when the link is clicked, so the revert starts from the settings of the model
            // passed in the latest composition.
            val settings = model.settingsModel
            applicationManager.launch {
                // When the settings have no intellij part, the safe call keeps it null and the
                // rest of the settings is applied unchanged.
                applicationManager.applySettingsModel(
                    model.feedItem.applicationType, model.channelId,
                    settings.copy(intellij = settings.intellij?.copy(xmx = null, dataLocation = "")),
                )
            }
        })
    }
}

/**
 * Explains where the values that Revert resets are stored.
 */
@Composable
fun RevertSettingsLabel(i18n: I18n) = SecondaryText(i18n.tr("Xmx and the data location are kept in the tool's VM options file."))
