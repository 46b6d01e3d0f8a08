/*
 * Fills a row with a single logout button. The button's label is translated through I18n, and
 * LogoutClick handles its click for the given active account.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.Button
import org.xnap.commons.i18n.I18n

internal class LogoutRowContent(
    val i18n: I18n,
    val jba: JetBrainsAccountProvider,
    val statisticsManager: StatisticsManager,
    val activeAccount: JetBrainsAccount,
) : @Composable (RowScope) -> Unit {
    @Composable  override fun invoke(rowScope: RowScope) {
        // A new LogoutClick is created on each recomposition, unlike the remembered handler in
        // AuthenticatingContent.
        Button(
            i18n.tr(strings[1]),
            LogoutClick(jba, statisticsManager, activeAccount),
        )
    }

    companion object {
        /**
         * These are translation keys for this row. Only the entry at index 1 is read here.
         */
        private val strings = arrayOf(
            "e885d603d126c",
            "98607eb6bdf84",
            "2f95e3fb1ae86",
        )
    }
}
