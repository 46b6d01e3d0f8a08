/*
 * Serves as a plain click callback. Each call launches a new coroutine in the jba scope and runs
 * the organization sign-in action there, so the click returns at once while the sign-in continues
 * in the background.
 */
package views

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import com.jetbrains.toolbox.accounts.jba
import kotlinx.coroutines.launch

// Starts the sign-in at the organization's server that the config names
class LoginLinkClick(
    private val accountManager: AccountManager,
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) : () -> Unit {
    override fun invoke() {
        // Every click starts its own coroutine: repeated clicks aren't merged or cancelled here.
        accountManager.jba.launch {
            EnterpriseLoginAction(enterpriseAccountProvider, actualConfig)()
        }
    }
}
