/*
 * Logs a settings-open event filled in by AccountSettingsLog, then navigates to the settings
 * screen with the account field highlighted.
 */
package views

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.form.FormFields
import compose.navigation.Navigator

import navigation.Screen

internal suspend fun openAccountSettings(
    statisticsManager: StatisticsManager,
    navigator: Navigator
) {
    statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings, AccountSettingsLog)
    // Navigation happens after logging, so the event is recorded first.
    navigator.navigate(Screen.Settings(highlightedField = FormFields.Account))
}
