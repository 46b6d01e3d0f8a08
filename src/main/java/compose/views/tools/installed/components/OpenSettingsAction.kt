/*
 * Opens settings on request. It first logs a self-settings OPEN event whose generator is always
 * MOUSE, however the action was triggered. It then navigates to the settings screen with the shell
 * scripts field highlighted.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.form.FormFields
import compose.navigation.Navigator
import navigation.Screen

class OpenSettingsAction(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator
) : () -> Unit {

    override fun invoke() {
        statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings) {
            action = FusEnums.UIAction.OPEN
            generator = FusEnums.UIGenerator.MOUSE
        }
        navigator.navigate(Screen.Settings(highlightedField = FormFields.ShellScripts))
    }
}
