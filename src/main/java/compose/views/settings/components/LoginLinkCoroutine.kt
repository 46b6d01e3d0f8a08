/*
 * Handles the account card's link for signing in another account. A click records a LOGIN
 * statistic and then starts sign-in through the account provider.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

/**
 * This class is private to this file and is used only by LoginLinkAction.
 */
private class AccountCardLogin(
    private val statisticsManager: StatisticsManager,
    private val jba: JetBrainsAccountProvider,
) {
    fun login() {
        // The event is logged before sign-in starts, so it is recorded even if initiateLogin
        // fails.
        statisticsManager.logger.log(UI.jetBrainsAccount, UIAction.LOGIN, UIGenerator.MOUSE)
        jba.initiateLogin()
    }
}

/** The account card's link that signs in one more account. */
internal class LoginLinkAction(
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager,
) : () -> Unit {
    /**
     * Each click creates a new AccountCardLogin, passing the constructor arguments in reverse
     * order.
     */
    override fun invoke() = AccountCardLogin(statisticsManager, jba).login()
}
