/*
 * Wraps the active account so a caller can render AccountDropdownItem for it inside the caller's
 * RowScope.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.JetBrainsAccount

internal class MainMenuAccountDropdownItem(private val activeAccount: JetBrainsAccount) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        with(rowScope) { AccountDropdownItem(activeAccount) }
    }
}
