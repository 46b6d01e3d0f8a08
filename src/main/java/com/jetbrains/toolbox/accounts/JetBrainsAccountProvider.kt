/*
 * Declares the account provider the UI talks to and implements it on top of a BrowserLogin and an
 * AccountStore. A sign-in from initiateLogin ends in the login callback, which stores the account
 * and republishes the list. logout revokes the token before dropping the account, and
 * switchAccount reorders the store so the chosen account comes first. accounts is a separate flow
 * recomputed from the store after each of these changes. launchWithSession runs changes one at a
 * time under a mutex and reports them through busy.
 */
package com.jetbrains.toolbox.accounts

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.tinylog.kotlin.Logger

interface JetBrainsAccountProvider : CoroutineScope {
    /** The signed-in accounts; the first is the active one. */
    val accounts: StateFlow<List<JetBrainsAccount>>

    /** Whether a sign-in was started and waits for the service's answer. */
    val authenticating: StateFlow<Boolean>

    /** Whether a change launched with [launchWithSession] runs. */
    val busy: StateFlow<Boolean>

    /** Starts a sign-in in the browser, or only gives its address with [copyUrlOnly]; returns the address. */
    fun initiateLogin(copyUrlOnly: Boolean = false): String

    /** Stops waiting for the sign-in in progress. */
    fun cancelLogin()

    /**
     * Revokes the account's token at the service and forgets the account; an unknown id does
     * nothing.
     */
    suspend fun logout(accountId: String)

    /** Makes the signed-in account [accountId] the active one. */
    suspend fun switchAccount(accountId: String)

    /** Runs [block] in this scope, one change of the accounts at a time. */
    fun launchWithSession(block: suspend () -> Unit)

    /**
     * Hands url to the browser opener.
     */
    fun openUrl(url: String)
}

/**
 * Signs in accounts at the sign-in service [serverUrl] (the `app.accountServer` property) and keeps them, with
 * their tokens, in `accounts.json` of the data folder; [browse] opens the login page.
 */
class JetBrainsAccountProviderImpl(
    dataDir: File,
    private val serverUrl: String?,
    private val browse: (String) -> Unit = ::openInBrowser,
) : JetBrainsAccountProvider {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; the IO dispatcher suits
     * the blocking network and file work.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    private val store = AccountStore(this, File(dataDir, "accounts.json"))
    private val login = serverUrl?.takeIf { it.isNotBlank() }?.let { BrowserLogin(it.trimEnd('/')) }

    /**
     * Starts from the stored accounts and is set again after every change below; tokens and
     * servers are left out.
     */
    override val accounts = MutableStateFlow(store.state.value.accounts.map { it.toAccount() })

    /**
     * Without a service, a flow that stays false.
     */
    override val authenticating: StateFlow<Boolean> = login?.waiting ?: MutableStateFlow(false)

    override val busy = MutableStateFlow(false)

    /**
     * Held by launchWithSession, so blocks run one after another.
     */
    private val session = Mutex()

    override fun initiateLogin(copyUrlOnly: Boolean): String {
        // Without a service, nothing starts and an empty address is returned.
        if (login == null) {
            Logger.warn("No account sign-in service is configured (app.accountServer)")
            return ""
        }
        // The callback runs on the listener's thread; add appends the account, or moves a
        // re-signed-in one to the end, so a new account does not become the active one.
        val url = login.start { account ->
            store.add(account)
            accounts.value = store.state.value.accounts.map { it.toAccount() }
        }
        // With copyUrlOnly the listener still waits, so the address can be opened by hand.
        if (!copyUrlOnly) openUrl(url)
        return url
    }

    override fun cancelLogin() {
        login?.cancel()
    }

    override suspend fun logout(accountId: String) {
        // An unknown id returns before the service is contacted.
        val account = store.find(accountId) ?: return
        // A failed revoke is only logged, and the account is removed locally anyway.
        try {
            login?.revoke(account.token)
        } catch (e: Exception) {
            Logger.warn(e, "The sign-in service did not take back the token")
        }
        store.remove(accountId)
        accounts.value = store.state.value.accounts.map { it.toAccount() }
    }

    override suspend fun switchAccount(accountId: String) {
        // sortedBy on a Boolean puts false first and is stable, so [a, b, c] with b gives [b, a,
        // c]; an unknown id leaves the order unchanged.
        store.state.update { s -> s.copy(accounts = s.accounts.sortedBy { it.id != accountId }) }
        accounts.value = store.state.value.accounts.map { it.toAccount() }
    }

    override fun launchWithSession(block: suspend () -> Unit) {
        // Launched on this scope, so the caller returns at once and a failure cancels only this
        // launch.
        launch {
            session.withLock {
                // busy stays true from taking the lock until the block ends, even when it throws.
                busy.value = true
                try {
                    block()
                } finally {
                    busy.value = false
                }
            }
        }
    }

    override fun openUrl(url: String) = browse(url)
}

private fun SignedInAccount.toAccount() = JetBrainsAccount(id, email, fullName)
