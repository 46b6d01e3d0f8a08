/*
 * Logs a settings-open event filled in by SettingsLog, then navigates to the settings screen with
 * default Screen.Settings arguments.
 */
package views

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.navigation.Navigator

import navigation.Screen

internal suspend fun openSettings(statisticsManager: StatisticsManager, navigator: Navigator) {
    statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings, SettingsLog)
    navigator.navigate(Screen.Settings())
}
