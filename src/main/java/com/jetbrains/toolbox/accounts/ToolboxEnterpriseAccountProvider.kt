/*
 * Signs in at the organization's server named by a machine configuration, and keeps those accounts
 * in a store of their own. Each stored account remembers the server it was signed in at, so logout
 * revokes its token there whatever the current configuration says. Each initiateLogin cancels the
 * previous listener, and accounts is republished from the store after every change.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.tinylog.kotlin.Logger

/** An account signed in at the organization's server. */
data class ToolboxEnterpriseAccount(val id: String, val email: String, val fullName: String)

interface ToolboxEnterpriseAccountProvider {
    /** The accounts signed in at the organization's server. */
    val accounts: StateFlow<List<ToolboxEnterpriseAccount>>

    /**
     * Starts a sign-in at config's server and opens its login page, returning without waiting for
     * the answer.
     */
    suspend fun initiateLogin(config: TbeMachineConfig)

    /**
     * Revokes the token at the server it came from and forgets the account; an unknown id does
     * nothing.
     */
    suspend fun logout(accountId: String)
}

/**
 * Signs in at the organization's server that a machine configuration names, opening its login page with [browse];
 * keeps the account in `organization-accounts.json`.
 */
class ToolboxEnterpriseAccountProviderImpl(
    dataDir: File,
    private val browse: (String) -> Unit = ::openInBrowser,
) : ToolboxEnterpriseAccountProvider, CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    private val store = AccountStore(this, File(dataDir, "organization-accounts.json"))
    /**
     * The sign-in in progress, replaced by each initiateLogin.
     */
    private var login: BrowserLogin? = null

    override val accounts = MutableStateFlow(store.state.value.accounts.map { it.toAccount() })

    override suspend fun initiateLogin(config: TbeMachineConfig) {
        // A blank server address starts nothing.
        if (config.serverUrl.isBlank()) {
            Logger.warn("No organization server is configured")
            return
        }
        login?.cancel()
        // Trimmed so the stored server and the request paths join with one slash.
        val serverUrl = config.serverUrl.trimEnd('/')
        login = BrowserLogin(serverUrl).also {
            browse(it.start { account ->
                store.add(account.copy(server = serverUrl))
                accounts.value = store.state.value.accounts.map { a -> a.toAccount() }
            })
        }
    }

    override suspend fun logout(accountId: String) {
        val account = store.find(accountId) ?: return
        try {
            // A fresh BrowserLogin at the stored server is enough to revoke; a failure is only
            // logged, and the account is still removed.
            BrowserLogin(account.server).revoke(account.token)
        } catch (e: Exception) {
            Logger.warn(e, "The organization's server did not take back the token")
        }
        store.remove(accountId)
        accounts.value = store.state.value.accounts.map { it.toAccount() }
    }
}

private fun SignedInAccount.toAccount() = ToolboxEnterpriseAccount(id, email, fullName)
