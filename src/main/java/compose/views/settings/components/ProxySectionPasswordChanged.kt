/*
 * Returns a handler that keeps a new proxy password in a Compose state and, through an atomic
 * update of the settings flow, in the proxy auth, copying everything else unchanged.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.SettingsManager

import kotlinx.coroutines.flow.update

internal fun ProxySectionPasswordChanged(
    settingsManager: SettingsManager,
    savedPassword: MutableState<String>,
): (String) -> Unit =
    { password ->
        savedPassword.value = password
        settingsManager.settings.update { currentSettings ->
            with(currentSettings.proxy) {
                currentSettings.copy(proxy = copy(auth = auth.copy(password = password)))
            }
        }
    }
