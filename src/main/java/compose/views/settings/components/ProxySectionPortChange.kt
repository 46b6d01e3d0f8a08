/*
 * Returns an edit handler that parses the typed port and atomically stores it in the proxy
 * settings through the settings flow.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.flow.update

internal fun ProxySectionPortChange(
    settingsManager: SettingsManager,
): (String) -> Unit =
    { port ->
        settingsManager.settings.update { currentSettings ->
            with(currentSettings.proxy) {
                // Text that is not a valid Int, such as an empty string, "80a" or a number beyond
                // Int range, becomes 0.
                currentSettings.copy(proxy = copy(port = port.toIntOrNull() ?: 0))
            }
        }
    }
