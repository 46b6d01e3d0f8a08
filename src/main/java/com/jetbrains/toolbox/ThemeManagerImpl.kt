/*
 * Keeps a Compose-observable dark-theme flag in step with the user's theme setting and the
 * system's dark mode. The flag is computed at construction, again for each settings value
 * collected in a coroutine launched on the settings manager, and on each native callback, which
 * first records the system state.
 */
package com.jetbrains.toolbox

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.interop.ThemeCallback
import androidx.compose.ui.graphics.vector.XmlUtilExa
import kotlinx.coroutines.launch

class ThemeManagerImpl(private val settingsManager: SettingsManager) : ThemeManager {
    companion object {
        // Marker array; only whether it is null is ever checked.
        @JvmStatic
        var stateFlags: IntArray? = IntArray(4)
    }
    
    /**
     * Last system dark-mode value from the native callback; false until it fires, so Theme.System
     * reads as light before then.
     */
    private var systemIsDark = false

    override var isDarkTheme: Boolean by mutableStateOf(false)
        private set
    
    override val nativeThemeCallback: ThemeCallback = ThemeCallback { isSystemDark: Boolean ->
        systemIsDark = isSystemDark
        evaluateTheme(settingsManager.settings.value.ui.theme)
    }
    
    init {
        val flags = stateFlags
        // Sets the flag from current settings right away instead of waiting for the collector's
        // first value.
        evaluateTheme(settingsManager.settings.value.ui.theme)
        settingsManager.launch { 
            if (XmlUtilExa() == null) {
                stateFlags = IntArray(2)
            }
            settingsManager.settings.collect { settings ->
                evaluateTheme(settings.ui.theme)
            }
        }
        if (flags == null) {
            XmlUtilExa(0)
        }
    }
    
    fun evaluateTheme(userSelectedTheme: Theme) {
        // Only Theme.System depends on the cached system value; Light and Dark ignore it.
        isDarkTheme = when (userSelectedTheme) {
            Theme.System -> systemIsDark
            Theme.Light -> false
            Theme.Dark -> true
        }
    }
}
