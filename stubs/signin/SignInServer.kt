// Stand-in for the account sign-in service: a small local HTTP server that signs in the one account it holds.
package signin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID

/**
 * `GET /login?redirect_uri=&state=` sends the browser back to `redirect_uri` with a one-time `code` (or with
 * `error=access_denied` when [refuse] is set); `POST /token` (form `code`) answers `{"access_token": ...}`;
 * `GET /account` with `Authorization: Bearer <token>` answers the token's account as JSON; `POST /revoke` drops the
 * token. It holds the account it is made with and those [add]ed: when it holds more than one, the login page lists
 * them, each a link that adds `&account=<id>` to the page's address and signs that one in.
 * It listens on the loopback only; port 0 takes a free one.
 */
open class SignInServer(
    id: String,
    email: String,
    fullName: String,
    port: Int = 0,
    var refuse: Boolean = false,
) {
    private data class Account(val id: String, val email: String, val fullName: String)

    private val accounts = mutableListOf(Account(id, email, fullName))
    /** One-time codes and tokens, each with the id of its account. */
    private val codes = mutableMapOf<String, String>()
    protected val tokens = mutableMapOf<String, String>()
    protected val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/login") { ex ->
            val q = query(ex.requestURI.rawQuery)
            val redirect = q["redirect_uri"] ?: return@createContext ex.answer(400)
            val held = synchronized(this) { accounts.toList() }
            if (!refuse && held.size > 1 && "account" !in q) return@createContext ex.answer(200, held.joinToString("<br>", "<html><body>", "</body></html>") {
                """<a href="/login?${ex.requestURI.rawQuery}&account=${URLEncoder.encode(it.id, Charsets.UTF_8)}">${it.email}</a>"""
            })
            val account = held.find { it.id == q["account"] } ?: held.first()
            val answer = if (refuse) "error=access_denied" else "code=" + UUID.randomUUID().toString().also { synchronized(this) { codes[it] = account.id } }
            ex.responseHeaders.add("Location", "$redirect?$answer&state=${URLEncoder.encode(q["state"].orEmpty(), Charsets.UTF_8)}")
            ex.answer(302)
        }
        server.createContext("/token") { ex ->
            val code = query(ex.requestBody.readBytes().decodeToString())["code"]
            val accountId = synchronized(this) { code?.let { codes.remove(it) } } ?: return@createContext ex.answer(400)
            val token = UUID.randomUUID().toString().also { synchronized(this) { tokens[it] = accountId } }
            ex.answer(200, """{"access_token":"$token"}""")
        }
        server.createContext("/account") { ex ->
            val account = synchronized(this) { accounts.find { it.id == tokens[bearer(ex)] } } ?: return@createContext ex.answer(401)
            ex.answer(200, """{"id":"${account.id}","email":"${account.email}","fullName":"${account.fullName}"}""")
        }
        server.createContext("/revoke") { ex ->
            synchronized(this) { tokens.remove(bearer(ex)) }
            ex.answer(200, "{}")
        }
    }

    /** Holds one more account. */
    fun add(id: String, email: String, fullName: String) = apply { synchronized(this) { accounts += Account(id, email, fullName) } }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    protected fun bearer(ex: HttpExchange) = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    protected fun HttpExchange.answer(status: Int, body: String? = null) {
        val bytes = body?.toByteArray()
        sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { responseBody.write(it) }
        close()
    }

    private fun query(s: String?): Map<String, String> = s.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
    }
}

/**
 * Runs the stand-in: `port id email full-name [+ id email full-name]...`; point the program's `app.accountServer` at
 * the address it prints.
 */
fun main(args: Array<String>) {
    val held = args.drop(1).joinToString(" ").split(" + ").map { it.split(" ", limit = 3) }
    val server = SignInServer(held[0][0], held[0][1], held[0][2], args[0].toInt())
    held.drop(1).forEach { server.add(it[0], it[1], it[2]) }
    println(server.start().url)
}
