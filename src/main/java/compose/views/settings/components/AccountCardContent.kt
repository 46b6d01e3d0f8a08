/*
 * Builds the settings card for the signed-in account and fills its title, subtitle and accounts
 * area. The title, subtitle and accounts area each come from a separate content class, and all of
 * them get the same i18n, provider and statistics objects.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.layout.Card
import org.xnap.commons.i18n.I18n

internal class AccountCardContent(
    private val activeAccount: JetBrainsAccount?,
    private val cardModifier: Modifier,
    private val i18n: I18n,
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager,
    private val accounts: List<JetBrainsAccount>
) {
    @Composable
    internal fun AnimatedVisibilityScope.invoke() {
        // When no account is active, nothing is emitted, so the card disappears entirely.
        if (activeAccount == null) return

        val email = activeAccount.email
        val fullName = activeAccount.fullName.ifEmpty { email }
        Card(
            title = fullName,
            subtitle = email,
            modifier = cardModifier,
            titleContent = AccountCardTitleContent(fullName, email),
            subtitleContent = AccountCardSubtitleContent(i18n, jba, statisticsManager, activeAccount),
            accountsContent = {
                with(AccountCardAccountsContent(accounts, i18n, activeAccount, statisticsManager, jba)) { invoke() }
            },
        )
    }
}
