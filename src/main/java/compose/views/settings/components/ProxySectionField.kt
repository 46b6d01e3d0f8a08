/*
 * Wraps the proxy configuration URL input in a form Field and returns it as a composable lambda
 * that runs in an AnimatedVisibilityScope, so a caller can animate the section in and out.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.Field

import org.xnap.commons.i18n.I18n

internal fun ProxySectionField(
    i18n: I18n,
    settings: State<SelfSettings>,
    settingsManager: SettingsManager,
): @Composable AnimatedVisibilityScope.() -> Unit =
    {
        Field {
            ProxySectionFieldContent(i18n, settings, settingsManager)(this)
        }
    }
