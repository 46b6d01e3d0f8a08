/*
 * Records a mouse-opened self-settings usage event, then sends the navigator to the About settings
 * tab.
 */
package views

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UISettings
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import compose.views.settings.SettingsTabs
import navigation.Screen

suspend fun openAboutSettings(
    statisticsManager: StatisticsManager,
    navigator: Navigator
) {
    // Logging runs before navigation; the builder block sets the event's action and generator
    // fields.
    statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings) {
        action = UIAction.OPEN
        generator = UIGenerator.MOUSE
    }
    navigator.navigate(Screen.Settings(SettingsTabs.About))
}
