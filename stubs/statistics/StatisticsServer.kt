// Stand-in for the usage-statistics upload server: a small local HTTP server that keeps what it is sent.
package statistics

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * `POST /events` appends the event lines it is sent to `received.log` in [dir]. It listens on the loopback only;
 * port 0 takes a free one.
 */
class StatisticsServer(private val dir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val uploadUrl: String get() = "http://${server.address.hostString}:${server.address.port}/events"

    val received: File get() = File(dir, "received.log")

    init {
        server.createContext("/events") { ex ->
            val ok = ex.requestMethod == "POST"
            if (ok) {
                dir.mkdirs()
                synchronized(this) { received.appendBytes(ex.requestBody.readBytes()) }
            }
            ex.sendResponseHeaders(if (ok) 200 else 405, -1)
            ex.close()
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

/** Runs the stand-in: `port folder`; point the program's `app.statisticsServer` at the address it prints. */
fun main(args: Array<String>) {
    println(StatisticsServer(File(args[1]), args[0].toInt()).start().uploadUrl)
}
