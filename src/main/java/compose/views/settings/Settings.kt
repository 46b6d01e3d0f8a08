/*
 * Builds the settings screen from a Screen.Settings. The screen's selected tab and highlighted
 * field become Compose state, which goes with the account, statistics and update data to
 * SettingsTabsContent, and the composable that call returns is invoked at once. Every tab change
 * is written back into the screen object, so showing the same screen again reopens that tab. A
 * highlighted shell-scripts field starts with the Tools section open, and any of the three proxy
 * fields starts with the Proxy section open.
 */
package compose.views.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import components.layout.View
import compose.components.form.FormFields
import compose.components.form.HighlightedFormField
import navigation.Screen

/** The fields that stand in the Proxy section. */
private val proxyFields = setOf(FormFields.Proxy, FormFields.ProxyUrl, FormFields.ProxyPacUrl)

/**
 * The settings screen: the Settings and About tabs, on the tab of [screen]; the section that holds the field it
 * names is open, and the field is scrolled to and highlighted.
 */
@Composable
fun Settings(screen: Screen.Settings, updateStatus: UpdateInfo) {
    val field = screen.highlightedField
    // Keyed on screen, so another Settings screen object starts from its own tab and not from the
    // state left by the previous one.
    val selectedTabState = remember(screen) { mutableStateOf(screen.selectedTab) }
    LaunchedEffect(selectedTabState.value) { screen.selectedTab = selectedTabState.value }
    View(scrollable = false, contentPadding = PaddingValues()) {
        // SettingsTabsContent returns a composable lambda, hence the trailing (). The
        // remember(screen) keys reset the highlight and both section flags whenever another screen
        // object arrives, while loginCanceledState is remembered without a key and keeps its value
        // across screens.
        SettingsTabsContent(
            i18n = LocalI18n.current,
            highlightedFormFieldState = remember(screen) { mutableStateOf(HighlightedFormField(field)) },
            loginCanceledState = remember { mutableStateOf(false) },
            accountManager = LocalAccountManager.current,
            updates = updateStatus,
            statisticsManager = LocalStatisticsManager.current,
            toolsExpandedState = remember(screen) { mutableStateOf(field == FormFields.ShellScripts) },
            proxyExpandedState = remember(screen) { mutableStateOf(field in proxyFields) },
            selectedTabState = selectedTabState,
        )()
    }
}
