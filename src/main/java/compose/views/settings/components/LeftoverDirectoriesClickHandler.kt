/*
 * Handles a click on the leftover IDE directories entry by recording a usage counter event and
 * then opening the leftover directories screen.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import navigation.Screen

internal class LeftoverDirectoriesClickHandler(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
) : Function0<Unit> {
    override operator fun invoke() {
        // LeftoverDirectoriesFieldSetup is passed as the callback that fills this counter event's
        // fields.
        statisticsManager.logger.logVararg(Fus.Counters.UI.leftoverIDEDirectories, LeftoverDirectoriesFieldSetup)
        navigator.navigate(Screen.LeftoverIDEDirectories())
    }
}
