/*
 * Manages the connected instances of two built-in services: the team service, which needs a
 * sign-in, and the notebook service. The instances are kept in `services.json` as StoredInstance
 * records, and every change goes through store.update followed by publish. publish turns the
 * records into typed instances and pushes them to each service's flow and to the combined flow.
 * connect picks the path by the kind of config. A team sign-in first checks that an instance
 * answers, then stores the instance with its token when the login calls back. A notebook
 * connection stores the configured server once and opens it.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.InvalidUrlException
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.UrlError
import com.jetbrains.toolbox.accounts.SpaceAccountProvider
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.datamodel.DataloreServiceInstance
import com.jetbrains.toolbox.datamodel.ProductOverview
import com.jetbrains.toolbox.datamodel.ProductOverviewAdditionalLink
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceConfig
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.json
import com.jetbrains.toolbox.persistedFlow
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/** A connected instance as it is kept in the data folder, with the token it was signed in with. */
internal data class StoredInstance(
    val serviceId: String,
    val id: String,
    val name: String,
    val instanceUrl: String,
    val logoUrl: String? = null,
    val token: String? = null,
)

/**
 * The whole content of `services.json`; an empty list is the starting value.
 */
internal data class StoredInstances(val instances: List<StoredInstance> = emptyList())

/**
 * A service whose info and instances are mutable flows that the manager fills in.
 */
private class ServiceImpl<T : ServiceInstance>(
    override val id: String,
    override val requiresLogin: Boolean,
    info: ServiceInfo,
) : Service<T> {
    /**
     * Statistics events name the service by its id.
     */
    override val fusId: String get() = id
    override val info = MutableStateFlow(info)
    override val serviceInstances = MutableStateFlow(emptyList<T>())
}

/**
 * Keeps the connected instances of the team services in `services.json` of the data folder. Instances of the
 * team service are signed in to at the address the user gives, through [spaceAccountProvider] and the login page
 * that [osIntegrationManager] opens; the notebook service is the one at [notebookServer] (the
 * `app.notebookServer` property).
 */
class ServiceManagerImpl(
    dataDir: File,
    private val osIntegrationManager: OSIntegrationManager,
    private val spaceAccountProvider: SpaceAccountProvider,
    private val notebookServer: String? = System.getProperty("app.notebookServer"),
) : ServiceManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    /**
     * The team service: id "team", and it requires a login.
     */
    private val space = ServiceImpl<SpaceServiceInstance>(
        "team", true,
        ServiceInfo("team", "Team server", description = "Sign in to a team server to reach its projects.")
    )
    /**
     * The notebook service adds a link to its overview only when a notebook server is configured,
     * because listOfNotNull drops the null.
     */
    private val datalore = ServiceImpl<DataloreServiceInstance>(
        "notebooks", false,
        ServiceInfo(
            "notebooks", "Notebook server",
            description = "Connect the notebook server to open it from here.",
            productOverview = ProductOverview(
                "<p>Connect the notebook server to open it from here.</p>",
                additionalLinks = listOfNotNull(notebookServer?.let { ProductOverviewAdditionalLink("", "Notebook server", link = it) })
            )
        )
    )

    /**
     * The team service is listed first.
     */
    override val services: List<Service<ServiceInstance>> = listOf(space, datalore)

    /**
     * The single source of truth for the instances: publish always rebuilds the flows from
     * store.value.
     */
    private val store = persistedFlow(File(dataDir, "services.json"), StoredInstances::class.java, StoredInstances())

    override val serviceInstances = MutableStateFlow(emptyList<ServiceInstance>())

    /**
     * Initializers and init blocks run in declaration order. This block comes after store and
     * serviceInstances, so both already exist when publish fills the flows from the stored
     * instances.
     */
    init {
        publish()
    }

    /**
     * Returns null for an unknown id.
     */
    override fun getService(id: String): Service<ServiceInstance>? = services.find { it.id == id }

    // The kind of config names the service: each service takes one kind.
    override suspend fun connect(serviceId: String, config: ServiceConfig) = when (config) {
        is SpaceServiceConfig -> signIn(config.url)
        is DataloreServiceConfig -> connectNotebooks(config)
    }

    private suspend fun signIn(address: String) {
        // Throws InvalidUrlException(Malformed) before any network access for an address that
        // can't name an instance.
        val url = instanceUrl(address)
        // The check runs on the IO dispatcher. If no instance answers, the sign-in stops with
        // InvalidUrlException(NoInstance).
        val about = withContext(Dispatchers.IO) { aboutInstance(url) } ?: throw InvalidUrlException(UrlError.NoInstance)
        // The login opens its page through openUrl. The instance is stored only when the callback
        // delivers a token, with a fresh UUID and the name and logo the instance reported.
        spaceAccountProvider.initiateLogin(url, osIntegrationManager::openUrl) { token ->
            add(StoredInstance(space.id, UUID.randomUUID().toString(), about.name, url, about.logoUrl, token))
        }
    }

    private suspend fun connectNotebooks(config: DataloreServiceConfig) {
        // Without a configured server, this logs and returns, and nothing is stored. Trailing
        // slashes are removed so that URLs compare equal.
        val url = notebookServer?.trimEnd('/') ?: return Logger.warn("No notebook server is configured (app.notebookServer)")
        // A server that does not answer is only logged; nothing is stored and no page is opened.
        val about = withContext(Dispatchers.IO) { aboutInstance(url) } ?: return Logger.warn("No notebook server answers at $url")
        // Each URL is stored at most once, so connecting again only opens the page.
        if (store.value.instances.none { it.instanceUrl == url }) {
            add(StoredInstance(datalore.id, UUID.randomUUID().toString(), about.name, url))
        }
        // The page opens through the OS integration manager carried by the config, not through
        // this manager's own.
        config.osIntegrationManager.openUrl(url)
    }

    override suspend fun disconnect(instanceId: String) {
        // An unknown instance id does nothing.
        val instance = store.value.instances.find { it.id == instanceId } ?: return
        // Only signed-in team instances have a token to give back. A failure to give it back is
        // logged, and the instance is still removed below.
        instance.token?.let { token ->
            try {
                withContext(Dispatchers.IO) { spaceAccountProvider.logout(instance.instanceUrl, token) }
            } catch (e: Exception) {
                Logger.warn(e, "${instance.instanceUrl} did not take back the token")
            }
        }
        store.update { s -> s.copy(instances = s.instances.filter { it.id != instanceId }) }
        publish()
    }

    /**
     * Appends the record and republishes, so the new instance appears in every flow.
     */
    private fun add(instance: StoredInstance) {
        store.update { s -> s.copy(instances = s.instances + instance) }
        publish()
    }

    /**
     * Synchronized because init, add and disconnect may publish from different threads.
     */
    @Synchronized
    private fun publish() {
        val instances = store.value.instances.mapNotNull { stored ->
            val domain = URI(stored.instanceUrl).authority
            when (stored.serviceId) {
                space.id -> SpaceServiceInstance(stored.id, stored.name, domain, stored.instanceUrl, space, stored.logoUrl)
                datalore.id -> DataloreServiceInstance(stored.id, stored.name, domain, stored.instanceUrl, datalore)
                else -> null
            }
        }
        // Each service receives only its own instances. The combined flow is set last.
        space.serviceInstances.value = instances.filterIsInstance<SpaceServiceInstance>()
        datalore.serviceInstances.value = instances.filterIsInstance<DataloreServiceInstance>()
        serviceInstances.value = instances
    }

    /**
     * Every parameter has a default, so Kotlin also gives the class a constructor with no
     * arguments.
     */
    private data class About(val name: String = "", val logoUrl: String? = null)

    /** A project of a team-service instance, with the address of its repository. */
    internal data class RemoteProject(val name: String = "", val repository: String = "")

    /** The projects that the team-service [instance] lists to its signed-in user; none where it doesn't answer. */
    internal fun projectsOf(instance: SpaceServiceInstance): List<RemoteProject> = try {
        /**
         * The token is looked up in the stored record. Without one, the request goes out
         * unauthenticated.
         */
        val token = store.value.instances.find { it.id == instance.id }?.token
        val connection = URI("${instance.instanceUrl}/api/projects").toURL().openConnection() as HttpURLConnection
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        /**
         * Any status other than 200 gives an empty list. The call blocks, and refresh runs it on
         * the IO dispatcher.
         */
        if (connection.responseCode != 200) emptyList()
        else connection.inputStream.use { json.readValue(it, Array<RemoteProject>::class.java).toList() }
    } catch (e: Exception) {
        // Any failure, whether network, URI or parsing, is logged and gives an empty list.
        Logger.warn(e, "${instance.instanceUrl} lists no projects")
        emptyList()
    }

    /** What the instance at [url] says of itself, or null where none answers. */
    private fun aboutInstance(url: String): About? = try {
        // The instance describes itself at `/api/instance`. Any status other than 200 gives null.
        val connection = URI("$url/api/instance").toURL().openConnection() as HttpURLConnection
        if (connection.responseCode == 200) connection.inputStream.use { json.readValue(it, About::class.java) } else null
    } catch (e: Exception) {
        // A failure is logged, and the caller gets null, just as for a status other than 200.
        Logger.warn(e, "No instance answers at $url")
        null
    }

    /** The instance's address: [address] without a trailing slash, `https://` where it names no scheme. */
    private fun instanceUrl(address: String): String {
        val url = address.trim().trimEnd('/').let { if ("://" in it) it else "https://$it" }
        val uri = try {
            URI(url)
        } catch (e: Exception) {
            // A string that URI can't parse is reported as malformed.
            throw InvalidUrlException(UrlError.Malformed)
        }
        if (uri.scheme !in listOf("http", "https") || uri.host.isNullOrEmpty()) throw InvalidUrlException(UrlError.Malformed)
        // Returns the normalized string, which callers use both as the stored address and as the
        // base of the API requests.
        return url
    }
}
