/*
 * Renders one path field for the shell scripts location in the tools settings section. The shown
 * value is the stored location, or the resolver's default folder when the stored value is null or
 * empty, and each edit is written back into the settings manager's state flow.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.OSShellLaunchersPathResolver
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import compose.components.form.PathInput
import kotlinx.coroutines.flow.update
import org.xnap.commons.i18n.I18n

internal class ToolsSectionContent(
  private val i18n: I18n, 
  private val settings: State<SelfSettings>, 
  private val settingsManager: SettingsManager
) {

    companion object {
        /**
         * Entries are passed through i18n as message keys; only indexes 3 and 4 are read below.
         */
        private val strings =
            arrayOf("\u004d\u003a\u001e\u0043\u0055\u0055\u004d\u001d\u0043\u004e\u0045\u0040", "\u0050\u003a\u001e\u0043\u0055\u0055\u004d\u001d\u0043\u004e\u0045\u0040", "\u0068\u0038\u0012\u0049\u0050\u0040", "\u0072\u0035\u0009\u004a\u001d\u0051\u0056\u0046\u001c\u0006\u0050\u0046\u005c\u001d\u0041\u0045\u005b\u001c\u0047\u0058\u0044\u005d\u002b\u005f\u005e", "\u000a\u0027\u0009\u005d\u003e\u0055\u0040\u0042\u0041\u0008\u0005\u001f\u005f\u005e\u0041\u0046\u0008\u001e\u0008\u0015\u0041\u0047\u005a")
    }

    @Composable
    fun invoke(scope: AnimatedVisibilityScope) {
        // Resolved again on every recomposition, because it is called inside the composable body.
        val defaultScriptsLocation = OSShellLaunchersPathResolver().resolveShellLinksTargetFolder() ?: ""
        // A null or empty stored location both fall back to the default folder; a stored non-empty
        // path is shown unchanged.
        val currentLocation = settings.value.shellScripts.location?.ifEmpty { defaultScriptsLocation } ?: defaultScriptsLocation
        PathInput(
            path = currentLocation,
            onValueChange = { location ->
                settingsManager.settings.update {
                    // Nested copies replace only the location and keep every other settings field.
                    it.copy(shellScripts = it.shellScripts.copy(location = location))
                }
            },
            label = i18n.tr(strings[4]), 
            description = i18n.tr(strings[3]), 
            placeholder = defaultScriptsLocation, 
        )
    }

}
