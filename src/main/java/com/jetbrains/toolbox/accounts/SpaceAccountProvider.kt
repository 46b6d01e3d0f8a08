/*
 * Runs sign-ins to team-service instances one at a time over BrowserLogin, handing the caller only
 * the token. initiateLogin replaces any sign-in in progress with a listener for the given instance
 * and opens its login address through the caller's openUrl. cancelLogin stops it. logout revokes a
 * token through a fresh BrowserLogin for the instance. Nothing is stored here; keeping the token
 * is up to onSignedIn.
 */
package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

interface SpaceAccountProvider {
    /**
     * Stops the sign-in in progress, if any.
     */
    fun cancelLogin()

    /** Starts signing in at the instance [instanceUrl] on its login page, opened with [openUrl]; [onSignedIn] gets the token. */
    fun initiateLogin(instanceUrl: String, openUrl: (String) -> Unit, onSignedIn: (token: String) -> Unit)

    /** Tells the instance [instanceUrl] that [token] is no longer used. */
    fun logout(instanceUrl: String, token: String)
}

/** Signs in to team-service instances. */
class SpaceAccountProviderImpl : SpaceAccountProvider, CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    /**
     * The latest sign-in, kept so the next initiateLogin or cancelLogin can stop its listener.
     */
    private var login: BrowserLogin? = null

    /** Stops the sign-ins in progress. */
    @Synchronized
    override fun cancelLogin() {
        // Cancels only the children, so the scope stays usable for later launches.
        coroutineContext.cancelChildren()
        login?.cancel()
    }

    @Synchronized
    override fun initiateLogin(instanceUrl: String, openUrl: (String) -> Unit, onSignedIn: (token: String) -> Unit) {
        // Synchronized with cancelLogin, so stopping the old listener and installing the new one
        // do not interleave.
        login?.cancel()
        // The callback passes on the token alone; the account's other fields are dropped.
        val url = BrowserLogin(instanceUrl).also { login = it }.start { onSignedIn(it.token) }
        openUrl(url)
    }

    /**
     * A blocking call on the caller's thread; an answer other than 200 throws to the caller.
     */
    override fun logout(instanceUrl: String, token: String) = BrowserLogin(instanceUrl).revoke(token)
}
