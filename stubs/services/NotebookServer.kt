// Stand-in for the notebook server (the service that DataloreServiceConfig connects): a small local HTTP server.
package services

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * A notebook server named [name]: `GET /api/instance` tells its name, and its home page `/` shows the name.
 * It listens on the loopback only; port 0 takes a free one.
 */
class NotebookServer(private val name: String, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/api/instance") { ex -> ex.answer("application/json", """{"name":"${name.replace("\"", "\\\"")}"}""") }
        server.createContext("/") { ex -> ex.answer("text/html", "<html><body><h1>${name.replace("<", "&lt;")}</h1></body></html>") }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun HttpExchange.answer(type: String, body: String) {
        val bytes = body.toByteArray()
        responseHeaders.add("Content-Type", type)
        sendResponseHeaders(200, bytes.size.toLong())
        responseBody.write(bytes)
        close()
    }
}

/** Runs the stand-in: `port name`; point the program's `app.notebookServer` at the address it prints. */
fun main(args: Array<String>) {
    val server = NotebookServer(args.drop(1).joinToString(" "), args[0].toInt()).start()
    println(server.url)
}
