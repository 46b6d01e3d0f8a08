package com.jetbrains.toolbox.accounts

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.tinylog.kotlin.Logger

interface ToolboxEnterpriseAccountProvider {
    suspend fun initiateLogin(config: TbeMachineConfig)
}

/** Signs in at the organization's server that a machine configuration names; keeps the account in `organization-accounts.json`. */
class ToolboxEnterpriseAccountProviderImpl(dataDir: File) : ToolboxEnterpriseAccountProvider, CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    private val store = AccountStore(this, File(dataDir, "organization-accounts.json"))
    private var login: BrowserLogin? = null

    override suspend fun initiateLogin(config: TbeMachineConfig) {
        if (config.serverUrl.isBlank()) {
            Logger.warn("No organization server is configured")
            return
        }
        login?.cancel()
        login = BrowserLogin(config.serverUrl.trimEnd('/')).also { openInBrowser(it.start(store::add)) }
    }
}
