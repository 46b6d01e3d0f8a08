// Stand-in for the organization (enterprise) server: a small local HTTP server that offers this machine its one
// organization's configuration and signs in the organization's one member, as the sign-in stand-in does.
package organization

import signin.SignInServer

/**
 * `GET /config` answers the organization's configuration, `{"serverUrl": ...}`: the address its member signs in at,
 * which is this server's; `/login`, `/token`, `/account` and `/revoke` sign the member in and out (see [SignInServer]).
 * It listens on the loopback only; port 0 takes a free one.
 */
class OrganizationServer(id: String, email: String, fullName: String, port: Int = 0) : SignInServer(id, email, fullName, port) {
    init {
        server.createContext("/config") { ex -> ex.answer(200, """{"serverUrl":"$url"}""") }
    }
}

/** Runs the stand-in: `port id email full-name`; point the program's `app.organizationServer` at the address it prints. */
fun main(args: Array<String>) {
    val server = OrganizationServer(args[1], args[2], args.drop(3).joinToString(" "), args[0].toInt()).start()
    println(server.url)
}
