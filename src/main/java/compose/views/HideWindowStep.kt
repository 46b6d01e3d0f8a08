/*
 * Final wizard action that hides the application window and then shuts the application down
 * gracefully in the background.
 */
package compose.views

import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import compose.components.WizardScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class HideWindowStep(
    private val applicationWindow: ApplicationWindow,
    private val coroutineScope: CoroutineScope,
    private val statisticsManager: StatisticsManager
) : (WizardScope) -> Unit {

    override fun invoke(scope: WizardScope) {
        applicationWindow.window?.isVisible = false
        // The exit runs in a coroutine, so invoke returns without waiting for shutdown to finish.
        coroutineScope.launch {
            exitGracefully(statisticsManager)
        }
    }

}
