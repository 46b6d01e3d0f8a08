/*
 * Handles the log-in link on the card shown when no account is signed in. Each click records a
 * LOGIN statistic and then asks the account provider to start sign-in.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager

/**
 * This class is private, so it is reachable only through AnonymousCardLoginClick.
 */
private class AnonymousCardLogin(
    private val statisticsManager: StatisticsManager,
    private val jba: JetBrainsAccountProvider,
) {
    fun login() {
        // Logging happens first, so the click is counted even if initiateLogin then throws.
        statisticsManager.logger.log(UI.jetBrainsAccount, UIAction.LOGIN, UIGenerator.MOUSE)
        jba.initiateLogin()
    }
}

/** The anonymous card's log-in link: starts a sign-in in the browser. */
internal class AnonymousCardLoginClick(
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager,
) : () -> Unit {
    /**
     * A fresh helper is created on every click, so no state is kept between clicks; note the
     * swapped argument order.
     */
    override fun invoke() = AnonymousCardLogin(statisticsManager, jba).login()
}
