/*
 * Keeps an expanded flag in remembered state, starting as false, so the warning first shows only a
 * small expand button. The button's action receives that state, and once the flag is true the
 * organization sign-in row replaces the button. That row is built from the organization account
 * provider and the machine config.
 */
package views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import jewel.IconButton
import jewel.icons.Icon
import jewel.icons.icon.expand
import jewel.unit

// The organization's sign-in warning: a button that expands into the sign-in row
@Composable
fun EnterpriseAuthenticationWarning(actualConfig: TbeMachineConfig) {
    val i18n = LocalI18n.current
    val accountManager = LocalAccountManager.current
    val expandedState = remember { mutableStateOf(false) }
    if (expandedState.value) {
        EnterpriseLoginRow(i18n, accountManager, accountManager.enterprise, actualConfig)()
    } else {
        IconButton(Icon.expand, 2.unit, 3.unit, "", EnterpriseExpandAction(expandedState))
    }
}
