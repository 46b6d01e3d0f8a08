/*
 * Logs the active account out when the account card's button is clicked. The click starts work
 * through the provider's launchWithSession. That work first records a logout usage event, counted
 * as a mouse action, and then asks the provider to log out the account by its id.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

/**
 * The event is logged before the logout call, so it is recorded even if the logout itself then
 * throws.
 */
private suspend fun logoutAccount(
    statisticsManager: StatisticsManager,
    jba: JetBrainsAccountProvider,
    activeAccount: JetBrainsAccount,
) {
    statisticsManager.logger.log(
        Fus.Counters.UI.jetBrainsAccount,
        FusEnums.UIAction.LOGOUT,
        FusEnums.UIGenerator.MOUSE,
    )
    jba.logout(activeAccount.id)
}

/** The account card's log-out button: logs the active account out, one change of the accounts at a time. */
internal class LogoutClick(
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager,
    private val activeAccount: JetBrainsAccount,
) : () -> Unit {
    override fun invoke() = jba.launchWithSession { logoutAccount(statisticsManager, jba, activeAccount) }
}
