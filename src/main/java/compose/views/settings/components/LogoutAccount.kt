package compose.views.settings.components

import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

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
