// Stand-in for the product feed and download server: a small local HTTP server that builds its feed from a folder of archives.
package toolfeed

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.util.zip.ZipFile

private val json = jacksonObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

/**
 * [dir] holds tool archives (`*.zip`), each with a `product-info.json` at its top (`applicationType`, `name`,
 * `version`, `build`, `description`, and optionally `whatsNew` and `licence`). `GET /feed` lists every archive found
 * there at that moment, with its size, SHA-256 and address, and proposes those that `proposals.txt` names;
 * `GET /download/<archive>` serves an archive.
 * It listens on the loopback only; port 0 takes a free one.
 */
class ToolFeedServer(private val dir: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val feedUrl: String get() = "http://${server.address.hostString}:${server.address.port}/feed"

    init {
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            val archive = File(dir, path.removePrefix("/download/"))
            val body = when {
                path == "/feed" -> json.writeValueAsBytes(mapOf("items" to feed(), "proposals" to proposals()))
                path.startsWith("/download/") && archive.parentFile == dir && archive.isFile -> archive.readBytes()
                else -> null
            }
            ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { ex.responseBody.write(it) }
            ex.close()
        }
    }

    private fun feed() = dir.listFiles { f -> f.extension == "zip" }.orEmpty().sortedBy { it.name }.mapNotNull { archive ->
        val info = ZipFile(archive).use { zip ->
            zip.getEntry("product-info.json")?.let { json.readValue(zip.getInputStream(it), Map::class.java) }
        } ?: return@mapNotNull null
        val date = Instant.ofEpochMilli(archive.lastModified()).toString()
        info + mapOf(
            "released" to date,
            "launched" to date,
            "url" to "download/${archive.name}",
            "size" to archive.length(),
            "sha256" to MessageDigest.getInstance("SHA-256").digest(archive.readBytes()).joinToString("") { "%02x".format(it) },
        )
    }

    /** The builds that `proposals.txt` of the folder names by their archives, one a line, proposed to the user. */
    private fun proposals() = File(dir, "proposals.txt").takeIf { it.isFile }?.readLines().orEmpty().mapNotNull { name ->
        feed().firstOrNull { it["url"] == "download/${name.trim()}" }?.filterKeys { it in listOf("applicationType", "build", "version", "name") }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}

/** Runs the stand-in: `port folder`; point the program's `app.toolsFeed` at the address it prints. */
fun main(args: Array<String>) {
    println(ToolFeedServer(File(args[1]), args[0].toInt()).start().feedUrl)
}
