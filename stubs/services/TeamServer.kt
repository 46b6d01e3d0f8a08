// Stand-in for a team-service instance (the server that SpaceServiceConfig signs in to): a small local HTTP server.
package services

import java.io.File
import signin.SignInServer

/**
 * A team-service instance named [name]: `GET /api/instance` tells its name (the program's check that an instance
 * answers at an address); `GET /api/projects` with `Authorization: Bearer <token>` lists its projects, one for each
 * folder in [projectsDir], as `[{"name": ..., "repository": <address of its repository>}]`. It signs in its one user
 * ([userId], [email], [fullName]) as the account sign-in stand-in does, at `/login`, `/token`, `/account`, `/revoke`.
 * It listens on the loopback only; port 0 takes a free one.
 */
class TeamServer(
    private val name: String,
    private val projectsDir: File,
    userId: String,
    email: String,
    fullName: String,
    port: Int = 0,
) : SignInServer(userId, email, fullName, port) {
    init {
        server.createContext("/api/instance") { ex -> ex.answer(200, """{"name":${quote(name)}}""") }
        server.createContext("/api/projects") { ex ->
            if (!synchronized(this) { bearer(ex) in tokens }) return@createContext ex.answer(401)
            val projects = projectsDir.listFiles().orEmpty().filter { it.isDirectory }.sortedBy { it.name }
            ex.answer(200, projects.joinToString(",", "[", "]") {
                """{"name":${quote(it.name)},"repository":${quote("$url/git/${it.name}")}}"""
            })
        }
    }

    private fun quote(s: String) = "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}

/** Runs the stand-in: `port name projects-folder user-id email full-name`; prints its address, which the user signs in to. */
fun main(args: Array<String>) {
    val server = TeamServer(args[1], File(args[2]), args[3], args[4], args.drop(5).joinToString(" "), args[0].toInt()).start()
    println(server.url)
}
