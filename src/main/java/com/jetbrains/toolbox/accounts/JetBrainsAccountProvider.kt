package com.jetbrains.toolbox.accounts

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.tinylog.kotlin.Logger

interface JetBrainsAccountProvider : CoroutineScope {
    val accounts: StateFlow<List<JetBrainsAccount>>

    /** Starts a sign-in in the browser, or only gives its address with [copyUrlOnly]; returns the address. */
    fun initiateLogin(copyUrlOnly: Boolean = false): String

    suspend fun logout(accountId: String)

    fun openUrl(url: String)
}

/**
 * Signs in accounts at the sign-in service [serverUrl] (the `app.accountServer` property) and keeps them, with
 * their tokens, in `accounts.json` of the data folder.
 */
class JetBrainsAccountProviderImpl(dataDir: File, private val serverUrl: String?) : JetBrainsAccountProvider {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    private val store = AccountStore(this, File(dataDir, "accounts.json"))
    private val login = serverUrl?.takeIf { it.isNotBlank() }?.let { BrowserLogin(it.trimEnd('/')) }

    override val accounts = MutableStateFlow(store.state.value.accounts.map { it.toAccount() })

    override fun initiateLogin(copyUrlOnly: Boolean): String {
        if (login == null) {
            Logger.warn("No account sign-in service is configured (app.accountServer)")
            return ""
        }
        val url = login.start { account ->
            store.add(account)
            accounts.value = store.state.value.accounts.map { it.toAccount() }
        }
        if (!copyUrlOnly) openUrl(url)
        return url
    }

    override suspend fun logout(accountId: String) {
        val account = store.find(accountId) ?: return
        try {
            login?.revoke(account.token)
        } catch (e: Exception) {
            Logger.warn(e, "The sign-in service did not take back the token")
        }
        store.remove(accountId)
        accounts.value = store.state.value.accounts.map { it.toAccount() }
    }

    override fun openUrl(url: String) = openInBrowser(url)
}

private fun SignedInAccount.toAccount() = JetBrainsAccount(id, email, fullName)
