/*
 * Lays the account's full name above its e-mail inside the caller's row, with the e-mail styled as
 * secondary text, so the entry takes the height of two lines.
 */
package views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import compose.components.decorations.SecondaryText

// The account row of the main menu: the account's name and e-mail
@Composable
fun RowScope.AccountDropdownItem(activeAccount: JetBrainsAccount) {
    Column {
        Text(activeAccount.fullName)
        SecondaryText(activeAccount.email)
    }
}
