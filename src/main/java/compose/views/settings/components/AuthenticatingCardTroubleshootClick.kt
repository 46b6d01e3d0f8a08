/*
 * Click handler for the authenticating card's troubleshoot link. It records a troubleshoot action,
 * attributed to the mouse, under the account UI counter, then hands control to the caller's
 * callback.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

class AuthenticatingCardTroubleshootClick(
    private val statisticsManager: StatisticsManager,
    private val onTroubleshootRequest: () -> Unit
): () -> Unit {

    override fun invoke() {
        statisticsManager.logger.log(
            Fus.Counters.UI.jetBrainsAccount,
            FusEnums.UIAction.TROUBLESHOOT,
            FusEnums.UIGenerator.MOUSE
        )
        // Runs only after the logging call has returned.
        onTroubleshootRequest()
    }
}
