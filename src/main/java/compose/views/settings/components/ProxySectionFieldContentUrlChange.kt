/*
 * Returns an edit handler that writes the typed configuration URL into the proxy settings and
 * copies every other field from the current value.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.flow.update

internal fun ProxySectionFieldContentUrlChange(
    settingsManager: SettingsManager
): (String) -> Unit =
    { configurationUrl ->
        settingsManager.settings.update { currentSettings ->
            with(currentSettings.proxy) {
                // Inside with, the bare copy refers to the proxy object, so only its
                // configurationUrl changes.
                currentSettings.copy(proxy = copy(configurationUrl = configurationUrl))
            }
        }
    }
