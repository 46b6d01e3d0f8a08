// Stand-in for the self-update server: a small local HTTP server that offers the newest archive of a folder.
package selfupdate

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * [dir] holds the program's archives as `<version>.zip`, each with an optional `<version>.html` of what it brings.
 * `GET /feed` answers the newest as JSON (`version`, `build`, `url`, `whats_new`); `GET /<version>.zip` serves it.
 * It listens on the loopback only; port 0 takes a free one.
 */
class SelfUpdateServer(private val dir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val feedUrl: String get() = "http://${server.address.hostString}:${server.address.port}/feed"

    init {
        server.createContext("/") { ex ->
            val name = ex.requestURI.path.removePrefix("/")
            val newest = dir.listFiles { f -> f.extension == "zip" }.orEmpty()
                .maxWithOrNull(compareBy<File, String>(versionOrder) { it.nameWithoutExtension })
            val body = when {
                name == "feed" && newest != null -> jacksonObjectMapper().writeValueAsBytes(
                    mapOf(
                        "version" to newest.nameWithoutExtension,
                        "build" to newest.nameWithoutExtension,
                        "url" to newest.name,
                        "whats_new" to File(dir, newest.nameWithoutExtension + ".html").takeIf { it.isFile }?.readText(),
                    )
                )
                name.endsWith(".zip") && File(dir, name).isFile -> File(dir, name).readBytes()
                else -> null
            }
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

private val versionOrder = Comparator<String> { a, b ->
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 }.compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
}

/** Runs the stand-in: `port folder`; point the program's `app.updateFeed` at the address it prints. */
fun main(args: Array<String>) {
    println(SelfUpdateServer(File(args[1]), args[0].toInt()).start().feedUrl)
}
