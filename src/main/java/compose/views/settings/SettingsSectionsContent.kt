/*
 * Lays out the settings tab from state its caller owns. The Tools and Proxy flags are
 * MutableStates held by Settings, and each section flips its own flag through its click callback.
 * The highlighted field is published through LocalHighlightedFormField, so any field inside can
 * read which one is highlighted. The settings flow of LocalSettingsManager is collected, and it
 * decides whether the Internal section appears.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.form.FormFields
import compose.components.form.HighlightedFormField
import compose.components.form.LocalHighlightedFormField
import compose.components.form.formField
import compose.views.settings.components.AccountCard
import compose.views.settings.components.InternalSection
import compose.views.settings.components.ProxySection
import compose.views.settings.components.ToolsSection

/**
 * The content of the settings tab: the account card, then the Tools and Proxy sections, which open and close
 * through [toolsExpandedState] and [proxyExpandedState], and the Internal section when the internal settings are
 * enabled. The field of [highlightedFormFieldState] is scrolled to and highlighted.
 */
@Suppress("UNUSED_PARAMETER")
internal fun SettingsSectionsContent(
    highlightedFormFieldState: MutableState<HighlightedFormField>,
    loginCanceledState: MutableState<Boolean>,
    accountManager: AccountManager,
    updates: UpdateInfo,
    statisticsManager: StatisticsManager,
    toolsExpandedState: MutableState<Boolean>,
    proxyExpandedState: MutableState<Boolean>,
): @Composable () -> Unit = {
    CompositionLocalProvider(LocalHighlightedFormField provides highlightedFormFieldState.value) {
        // Collected as state, so switching internal.enabled in the settings recomposes the column
        // and adds or removes the Internal section while the tab is open.
        val settings = LocalSettingsManager.current.settings.collectAsState()
        Column {
            AccountCard(loginCanceledState, Modifier.formField(FormFields.Account))
            // Each click inverts the flag held by Settings. That flag is remembered per screen, so
            // an open or closed section lasts only as long as that screen object does.
            ToolsSection(onClick = { toolsExpandedState.value = !toolsExpandedState.value }, expanded = toolsExpandedState.value)
            ProxySection(onClick = { proxyExpandedState.value = !proxyExpandedState.value }, expanded = proxyExpandedState.value)
            if (settings.value.internal.enabled) {
                InternalSection()
            }
        }
    }
}
