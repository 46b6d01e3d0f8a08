/*
 * Keeps this machine's organization configuration in a JSON file and publishes it as a state flow.
 * Applying an offer writes the file and then updates the flow, and leaving the organization
 * deletes the file and clears the flow. The invitation manager asks an organization server for an
 * offer and fires it to its subscribers. It fires at most once, and only when the offer differs
 * from the configuration already held, so it relies on the config manager's current value.
 */
package com.jetbrains.toolbox.enterprise

import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.json
import java.io.File
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/** An organization configuration offered to this machine. */
data class ToolboxEnterpriseMachineConfigSuggestion(val serverUrl: String)

/**
 * The manager is also the coroutine scope in which configuration work runs.
 */
interface EnterpriseConfigManager : CoroutineScope {
    /**
     * Null when the machine belongs to no organization, or when the stored file was missing or
     * unreadable at start.
     */
    val machineConfig: StateFlow<TbeMachineConfig?>
    fun applyConfig(suggestion: ToolboxEnterpriseMachineConfigSuggestion)

    /** Drops this machine's organization configuration. */
    suspend fun leaveOrganization()
}

/** Keeps the organization configuration of this machine in `organization.json` of the data folder. */
class EnterpriseConfigManagerImpl(dataDir: File) : EnterpriseConfigManager {
    /**
     * With a SupervisorJob, one failing child coroutine does not cancel the others. Dispatchers.IO
     * suits the file work.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    private val file = File(dataDir, "organization.json")

    /**
     * The file is read once, at construction. A missing file gives null. A file that can't be read
     * or parsed is logged and also gives null, so a bad file never stops construction.
     */
    override val machineConfig = MutableStateFlow(
        try {
            if (file.isFile) json.readValue(file, TbeMachineConfig::class.java) else null
        } catch (e: Exception) {
            Logger.warn(e, "Can't read ${file.name}")
            null
        }
    )

    /** Takes the configuration that the organization offered this machine. */
    override fun applyConfig(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
        // Only the offered server address goes into the configuration.
        val config = TbeMachineConfig(suggestion.serverUrl)
        // Creates the data folder, so the first write works on a machine where it does not exist
        // yet.
        file.parentFile.mkdirs()
        // The file is written before the flow changes. A collector that reacts to the new value
        // therefore finds it on disk, and if the write throws, the flow keeps its old value.
        json.writeValue(file, config)
        machineConfig.value = config
    }

    override suspend fun leaveOrganization() {
        // The flow is cleared below whether or not there was a file to delete.
        file.delete()
        machineConfig.value = null
    }
}

/**
 * Hands out organization-configuration offers to whoever subscribes.
 */
interface EnterpriseInvitationManager {
    fun candidateUserConfig(
        onSuggestion: (ToolboxEnterpriseMachineConfigSuggestion) -> Unit
    ): Subscription<ToolboxEnterpriseMachineConfigSuggestion>
}

/**
 * Hands on the organization configuration that the organization server [serverUrl] (the `app.organizationServer`
 * property) offers this machine, once, unless it is this machine's already.
 */
class EnterpriseInvitationManagerImpl(
    private val configManager: EnterpriseConfigManager,
    private val serverUrl: String? = System.getProperty("app.organizationServer"),
) : EnterpriseInvitationManager {
    /**
     * Each offer that check fires goes to every callback subscribed here.
     */
    private val suggestions = Signal<ToolboxEnterpriseMachineConfigSuggestion>()
    /**
     * Limits this manager to one offer in its lifetime, although Main runs check every time the
     * window is shown. compareAndSet makes this hold even for concurrent checks.
     */
    private val offered = AtomicBoolean(false)

    /**
     * Registers onSuggestion, which is then called for each offer that check fires.
     */
    override fun candidateUserConfig(onSuggestion: (ToolboxEnterpriseMachineConfigSuggestion) -> Unit) =
        suggestions.subscribe(onSuggestion)

    /** Asks the organization server for its offer. */
    suspend fun check() {
        // Without a configured, non-blank server, check returns before any network access.
        val server = serverUrl?.takeIf { it.isNotBlank() } ?: return
        val suggestion = try {
            withContext(Dispatchers.IO) {
                // Every trailing slash is removed before `/config` is appended, so a server given
                // as `host/` or `host//` is asked at `host/config`.
                json.readValue(URL("${server.trimEnd('/')}/config"), ToolboxEnterpriseMachineConfigSuggestion::class.java)
            }
        } catch (e: Exception) {
            // A network or parse failure fires nothing and leaves `offered` unset, so a later
            // check can still make the offer.
            Logger.warn(e, "Can't read the organization server's configuration")
            return
        }
        // The equality test comes before compareAndSet on purpose. An offer that matches the
        // current configuration returns early without using up the single offer.
        if (configManager.machineConfig.value?.serverUrl == suggestion.serverUrl || !offered.compareAndSet(false, true)) return
        suggestions.fire(suggestion)
    }
}
