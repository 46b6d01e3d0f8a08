/*
 * Starts the enterprise login flow by passing the stored machine config to the account provider;
 * as a suspend operator it must be called from a coroutine.
 */
package views

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import kotlinx.coroutines.CoroutineScope

// Use case for initiating enterprise login
class InitiateLoginAction(
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        enterpriseAccountProvider.initiateLogin(actualConfig)
    }
}
