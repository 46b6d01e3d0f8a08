/*
 * Returns a handler that writes a new proxy username into the proxy auth through an atomic update
 * of the settings flow.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.flow.update

internal fun ProxySectionUsernameChanged(
    settingsManager: SettingsManager,
): (String) -> Unit =
    { username ->
        settingsManager.settings.update { currentSettings ->
            with(currentSettings.proxy) {
                currentSettings.copy(proxy = copy(auth = auth.copy(username = username)))
            }
        }
    }
