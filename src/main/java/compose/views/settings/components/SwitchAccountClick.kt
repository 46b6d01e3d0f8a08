/*
 * Switches to another account on click. Unlike LogoutClick, the switch usage event is logged at
 * once in invoke, before the work is launched. Only the provider's switchAccount call, with the
 * other account's id, runs inside launchWithSession.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

internal class SwitchAccountClick(
    val statisticsManager: StatisticsManager,
    val jba: JetBrainsAccountProvider,
    val otherAccount: JetBrainsAccount,
) : () -> Unit {

    override fun invoke() {
        statisticsManager.logger.log(
            Fus.Counters.UI.jetBrainsAccount,
            FusEnums.UIAction.SWITCH,
            FusEnums.UIGenerator.MOUSE,
        )
        jba.launchWithSession {
            jba.switchAccount(otherAccount.id)
        }
    }

}
