/*
 * Lays out two rows of an installed tool's settings: the custom-name input, then a switch for
 * whether the tool's channel is enabled, beside its label. The switch only shows what the model
 * holds, and a flip launches updateChannelEnabled in the application manager's scope instead of
 * changing local state.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import jewel.Toggle
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

/** The tool's name in the list, and whether its channel is enabled (a disabled channel gets no updates). */
@Composable
fun VersionSelector(model: ApplicationManagerModelLocalEntryModel, i18n: I18n, applicationManager: ApplicationManager) {
    Column {
        // ConfigurationSectionCustomNameInput is built and then invoked with the row scope, the
        // same pattern as ShellScriptNameInput.
        Row { ConfigurationSectionCustomNameInput(model, i18n, applicationManager)(this) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A tool that has no settings yet is shown as enabled.
            Toggle(model.settings?.enabled ?: true) { enabled ->
                applicationManager.launch { updateChannelEnabled(applicationManager, model, enabled) }
            }
            ConfigurationSectionLabel(i18n)(this)
        }
    }
}
