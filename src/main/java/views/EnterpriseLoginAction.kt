/*
 * Suspending callable that asks the enterprise account provider to start a login with the machine
 * configuration fixed at construction, so it must be called from a coroutine.
 */
package views

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider

class EnterpriseLoginAction(
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) {
    suspend operator fun invoke() {
        enterpriseAccountProvider.initiateLogin(actualConfig)
    }
}
