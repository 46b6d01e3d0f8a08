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
 * `GET /account` with `Authorization: Bearer <token>` answers the account as JSON; `POST /revoke` drops the token.
 * It listens on the loopback only; port 0 takes a free one.
 */
open class SignInServer(
    private val id: String,
    private val email: String,
    private val fullName: String,
    port: Int = 0,
    var refuse: Boolean = false,
) {
    private val codes = mutableSetOf<String>()
    protected val tokens = mutableSetOf<String>()
    protected val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/login") { ex ->
            val q = query(ex.requestURI.rawQuery)
            val redirect = q["redirect_uri"] ?: return@createContext ex.answer(400)
            val answer = if (refuse) "error=access_denied" else "code=" + UUID.randomUUID().toString().also { synchronized(this) { codes += it } }
            ex.responseHeaders.add("Location", "$redirect?$answer&state=${URLEncoder.encode(q["state"].orEmpty(), Charsets.UTF_8)}")
            ex.answer(302)
        }
        server.createContext("/token") { ex ->
            val code = query(ex.requestBody.readBytes().decodeToString())["code"]
            if (!synchronized(this) { codes.remove(code) }) return@createContext ex.answer(400)
            val token = UUID.randomUUID().toString().also { synchronized(this) { tokens += it } }
            ex.answer(200, """{"access_token":"$token"}""")
        }
        server.createContext("/account") { ex ->
            if (!synchronized(this) { bearer(ex) in tokens }) return@createContext ex.answer(401)
            ex.answer(200, """{"id":"$id","email":"$email","fullName":"$fullName"}""")
        }
        server.createContext("/revoke") { ex ->
            synchronized(this) { tokens.remove(bearer(ex)) }
            ex.answer(200, "{}")
        }
    }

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

/** Runs the stand-in: `port id email full-name`; point the program's `app.accountServer` at the address it prints. */
fun main(args: Array<String>) {
    val server = SignInServer(args[1], args[2], args.drop(3).joinToString(" "), args[0].toInt()).start()
    println(server.url)
}
