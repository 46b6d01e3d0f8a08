/*
 * Returns an edit handler that stores the typed host in the proxy settings through an atomic
 * update of the settings flow, with no trimming or validation.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.flow.update

internal fun ProxySectionHostChange(
    settingsManager: SettingsManager,
): (String) -> Unit =
    { host ->
        settingsManager.settings.update { currentSettings ->
            with(currentSettings.proxy) {
                currentSettings.copy(proxy = copy(host = host))
            }
        }
    }
