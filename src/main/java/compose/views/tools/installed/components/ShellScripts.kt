/*
 * Ties together the shell-script part of an installed tool's settings: a link to the app settings
 * while scripts are off, the name field, and saving a new name. ShellScriptsSettings hands its
 * arguments to ShellScriptNameInput. Edits made there call setShellScript, which saves in the
 * application manager's coroutine scope instead of in the composable.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import org.xnap.commons.i18n.I18n

/** While shell scripts are off, the link to their setting in the app settings. */
@Composable
fun ShellScriptsHeader(enabled: Boolean, i18n: I18n, statisticsManager: StatisticsManager) {
    // LocalNavigator is read during composition and the action is built from it. While scripts are
    // enabled, nothing is drawn.
    if (!enabled) LinkButton(i18n.tr("Enable shell scripts"), OpenSettingsAction(statisticsManager, LocalNavigator.current))
}

/** The name of the tool's shell script. */
@Composable
fun RowScope.ShellScriptsSettings(
    enabled: Boolean,
    model: ApplicationManagerModelLocalEntryModel,
    i18n: I18n,
    settings: State<SelfSettings>,
    applicationManager: ApplicationManager,
) = ShellScriptNameInput(enabled, model, i18n, settings, applicationManager).invoke(this)

/** Names the shell script of the tool [name]. */
fun ApplicationManagerModelLocalEntryModel.setShellScript(applicationManager: ApplicationManager, name: String) {
    // Every call launches its own coroutine, so each keystroke in the name field starts a separate
    // save.
    applicationManager.launch {
        // With no stored settings, a default ChannelSettings is the base. copy replaces only
        // shellScript and keeps every other field.
        applicationManager.saveChannelSettings(feedItem.applicationType, channelId, (settings ?: ChannelSettings()).copy(shellScript = name))
    }
}
