/*
 * Runs a browser sign-in against a sign-in service and keeps the accounts it produces.
 * BrowserLogin.start opens a listener on a free loopback port and returns the service's login
 * address, which carries that listener's callback address and a random state. When the browser
 * comes back with a matching state and a code, the code is posted to /token, the token is used to
 * read /account, and the account goes to the caller's callback. AccountStore keeps accounts keyed
 * by id in a state flow. parseQuery and encode handle the query strings on both sides.
 */
package com.jetbrains.toolbox.accounts

import com.jetbrains.toolbox.json
import com.jetbrains.toolbox.persistedFlow
import com.sun.net.httpserver.HttpServer
import java.awt.Desktop
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import org.tinylog.kotlin.Logger

/** An account signed in with a sign-in service (at [server]), with the token the service handed out for it. */
internal data class SignedInAccount(val id: String, val email: String, val fullName: String, val token: String = "", val server: String = "")

/**
 * The stored form of an AccountStore: its accounts in list order, empty by default.
 */
internal data class StoredAccounts(val accounts: List<SignedInAccount> = emptyList())

/** The signed-in accounts of one service, kept in [file] of the data folder. */
internal class AccountStore(scope: CoroutineScope, file: File) {
    /**
     * Comes from persistedFlow over file, with an empty StoredAccounts passed as the default;
     * every change below goes through update, which applies each edit atomically.
     */
    val state: MutableStateFlow<StoredAccounts> = scope.persistedFlow(file, StoredAccounts::class.java, StoredAccounts())

    /** Adds [account], or replaces the one with its id. */
    fun add(account: SignedInAccount) = state.update { s -> s.copy(accounts = s.accounts.filter { it.id != account.id } + account) }

    /**
     * Drops every account with that id; an unknown id leaves the list unchanged.
     */
    fun remove(accountId: String) = state.update { s -> s.copy(accounts = s.accounts.filter { it.id != accountId }) }

    /**
     * Reads the current value only, and returns null when no account has that id.
     */
    fun find(accountId: String): SignedInAccount? = state.value.accounts.find { it.id == accountId }
}

/**
 * Signs in through the browser at the sign-in service [serverUrl]: its login page sends the browser back to a
 * listener on this machine's loopback with a code, which is exchanged for a token and the account.
 */
internal class BrowserLogin(private val serverUrl: String) {
    /**
     * The listener of the sign-in in progress, or null; start replaces it and stop clears it only
     * when it is still the current one.
     */
    private var listener: HttpServer? = null

    /** Whether a sign-in waits for the service's answer. */
    val waiting = MutableStateFlow(false)

    /** Starts listening for the service's answer and returns the login page's address; [onSignedIn] gets the account. */
    @Synchronized
    fun start(onSignedIn: (SignedInAccount) -> Unit): String {
        // A new sign-in replaces a running one, so the old listener stops and its redirect is no
        // longer awaited.
        cancel()
        // Random value sent with the login address and required back on the callback, so only the
        // redirect of this sign-in is accepted.
        val state = UUID.randomUUID().toString()
        // Port 0 lets the system pick a free port on the loopback address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/callback") { exchange ->
            val query = parseQuery(exchange.requestURI.rawQuery)
            // A wrong or missing state gets 400 and the listener keeps waiting; a matching state
            // gets 200 once the account has been handed over, or 403 when the service refused or
            // the exchange threw.
            val status = if (query["state"] != state) 400 else try {
                // A redirect with no code, such as ?error=access_denied&state=…, puts the
                // service's error into the exception, which is logged and answered with 403.
                val code = query["code"] ?: error("The sign-in was refused: ${query["error"]}")
                // The exchange runs inside the handler, so the browser's request waits until the
                // token and account are fetched and onSignedIn has returned.
                onSignedIn(exchangeCode(code))
                200
            } catch (e: Exception) {
                Logger.warn(e, "Sign-in failed")
                403
            }
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(status, -1)
            exchange.close()
            // After any answer except 400, the listener is stopped from a separate thread rather
            // than from inside its own handler.
            if (status != 400) thread { stop(server) }
        }
        server.start()
        // start, cancel and stop share the lock, so a callback's stop cannot run until listener
        // and waiting are set.
        listener = server
        waiting.value = true
        // Built from the bound address, so it names the port the system chose; for example, port
        // 53817 gives …:53817/callback.
        val redirect = "http://${server.address.hostString}:${server.address.port}/callback"
        // Both values are form-encoded, so the whole redirect address arrives as one parameter.
        return "$serverUrl/login?redirect_uri=${encode(redirect)}&state=${encode(state)}"
    }

    /** Stops waiting for an answer. */
    @Synchronized
    fun cancel() {
        // Does nothing when no sign-in is waiting.
        listener?.let { stop(it) }
    }

    /**
     * Always stops server, but clears listener and waiting only when server is still the current
     * listener, so a late stop of an older listener does not end a newer sign-in's wait.
     */
    @Synchronized
    private fun stop(server: HttpServer) {
        server.stop(0)
        if (listener === server) {
            listener = null
            waiting.value = false
        }
    }

    /**
     * Trades the code for the access_token field, where a missing field gives an empty string,
     * then reads the account from /account with that token and attaches the token to the result.
     */
    private fun exchangeCode(code: String): SignedInAccount {
        val token = json.readTree(request("/token", body = "code=${encode(code)}")).path("access_token").asText()
        val account = json.readValue(request("/account", token = token), SignedInAccount::class.java)
        return account.copy(token = token)
    }

    /** Tells the service that [token] is no longer used. */
    fun revoke(token: String) {
        // An empty body makes it a POST with no content.
        request("/revoke", token = token, body = "")
    }

    /**
     * Sends a GET, or a form POST when body is given, with a bearer header when token is given;
     * any status other than 200 throws with the path and status, and the answer is read as UTF-8.
     */
    private fun request(path: String, token: String? = null, body: String? = null): String {
        val connection = URL("$serverUrl$path").openConnection() as HttpURLConnection
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        if (connection.responseCode != 200) error("$path answered ${connection.responseCode}")
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }
}

/**
 * Form encoding in UTF-8, so a space becomes +.
 */
private fun encode(s: String) = URLEncoder.encode(s, Charsets.UTF_8)

/**
 * Splits at &, keeps only pieces that contain =, and splits each at its first =; a null or empty
 * query gives an empty map, and a repeated name keeps its last value, so a=1&b&a=2 gives {a=2}.
 */
internal fun parseQuery(query: String?): Map<String, String> =
    query.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
    }

/** Opens [url] with the desktop's browser. */
internal fun openInBrowser(url: String) {
    // Failures are only logged, so callers get no signal when the browser did not open.
    try {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(URI(url))
        } else {
            // Falls back to xdg-open when the desktop cannot browse.
            ProcessBuilder("xdg-open", url).start()
        }
    } catch (e: Exception) {
        Logger.warn(e, "Can't open $url")
    }
}
