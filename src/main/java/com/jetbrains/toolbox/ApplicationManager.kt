/*
 * Declares the contract for managing tools and implements it over three things: the installed
 * channels persisted in tools.json, the last feed that was read, and a map of running actions.
 * Every change to the channels goes through change, which updates them under a mutex and then
 * rebuilds the whole UI model in publish; publish also runs whenever a progress or the licence
 * state changes. An install or update goes from a feed item through download (cached and SHA-256
 * checked) and unpack (through a temporary folder) to a new channel record. Licence prompts go out
 * through a signal, and each waits on a deferred that answerLicenseAgreement completes.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ChannelFilterModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.ExpiredEvaluationLicense
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.LicenseState
import com.jetbrains.toolbox.datamodel.MajorVersionFilterModel
import com.jetbrains.toolbox.datamodel.Quality
import com.jetbrains.toolbox.datamodel.QualityFilterModel
import com.jetbrains.toolbox.datamodel.QualityItem
import com.jetbrains.toolbox.datamodel.QualityLevel
import com.jetbrains.toolbox.datamodel.SettingsModel
import com.jetbrains.toolbox.datamodel.ShellScriptsModel
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.ScutState
import com.jetbrains.toolbox.datamodel.WhatsNew
import java.io.File
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

interface ApplicationManager : CoroutineScope {
    val state: StateFlow<ModelJson>
    suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason)
    suspend fun checkForUpdates()
    fun askToAcceptLicenseAgreement(onRequest: (ToolAndItem) -> Unit): Subscription<ToolAndItem>

    /** Asks the user to accept the licence of [toolAndItem]; whether they accept it. */
    suspend fun requestLicenseAgreement(toolAndItem: ToolAndItem): Boolean
    fun answerLicenseAgreement(toolAndItem: ToolAndItem, accepted: Boolean)
    suspend fun installApplication(applicationType: String, build: String)
    suspend fun uninstallApplication(applicationType: String, channelId: String)
    suspend fun updateApplication(applicationType: String, channelId: String)
    suspend fun updateLocalApplication(applicationType: String, channelId: String)
    suspend fun downgradeApplication(applicationType: String, channelId: String)
    suspend fun rollbackApplication(applicationType: String, channelId: String)
    suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String)
    suspend fun updateAllInstalledApplications()
    suspend fun activateApplication(applicationType: String, channelId: String, openItem: ApplicationManagerModelRemoteFeedItem?)
    suspend fun startApplication(applicationId: String, channelId: String, args: List<String>)
    suspend fun moveTool(key: ApplicationIdAndChannel, delta: Int)
    suspend fun reorderTools(keys: List<ApplicationIdAndChannel>, cause: String)
    suspend fun saveChannelSettings(applicationType: String, channelId: String, settings: ChannelSettings)
    fun update(model: ApplicationManagerModelLocalEntryModel)
    fun setInstallLocation(path: String)
    suspend fun purgeOldVersions(keepHistory: Boolean)

    /** Writes the VM options of [settings] into the tool's VM options file. */
    suspend fun applySettingsModel(applicationType: String, channelId: String, settings: SettingsModel)
    suspend fun openUserVmOptionsFile(applicationType: String, channelId: String, osIntegration: OSIntegrationManager)
    fun setRunAsAdmin(itemId: String, value: Boolean)

    /** Sets the tool's -Xmx to [xmx] MiB. */
    fun setXmx(itemId: String, xmx: String)

    /** Asks the user, through [xmxConfirmation], to confirm an -Xmx above the tool's default before it is set. */
    fun confirmXmxOverDefault(itemId: String, xmx: String)

    /** The tool's item id and the Xmx that wait for the user's confirmation, if any. */
    val xmxConfirmation: MutableStateFlow<Pair<String, String>?>
    fun setDataLocation(itemId: String, path: String)

    /** The licence held for the tools; this program holds none. */
    val localState: StateFlow<LicenseState>
}

/** A build of a tool in the product feed, with the archive that holds it. */
data class ToolFeedItem(
    val applicationType: String = "",
    val name: String = "",
    val version: String = "",
    val build: String = "",
    val description: String = "",
    val released: String = "",
    val launched: String = "",
    val whatsNew: String? = null,
    val licence: String? = null,
    val url: String = "",
    val size: Long = 0,
    val sha256: String = "",
    val quality: Quality = Quality.RELEASE,
    val homeUrl: String = "",
)

data class ToolFeed(val items: List<ToolFeedItem> = emptyList())

/** What an unpacked tool says of itself, in `product-info.json` at its top; [launcher] is relative to it. */
data class ProductInfo(
    val applicationType: String = "",
    val name: String = "",
    val version: String = "",
    val build: String = "",
    val description: String = "",
    val launcher: String = "bin/launcher.sh",
    val vmOptions: String? = null,
)

/** A channel of a tool that this program installed: its current [build] and older builds kept for rollback. */
data class InstalledTool(
    val applicationType: String = "",
    val channelId: String = "",
    val build: String = "",
    val history: List<String> = emptyList(),
    val skippedBuild: String? = null,
    val settings: ChannelSettings = ChannelSettings(),
)

data class InstalledTools(val tools: List<InstalledTool> = emptyList())

/** The VM option that tells a tool its data location. */
private const val DATA_LOCATION = "-Dtool.data.dir="

/**
 * Installs, updates and launches tools. The catalogue is read from the product feed at the `app.toolsFeed`
 * property; tools are unpacked into the install location (`<installLocation>/<type>/<channel>/<build>`), the
 * downloaded archives kept in `downloads` of the data folder, and the installed channels recorded in `tools.json`.
 * Tools found in the folder of the `app.manualToolsDir` property are the manually installed ones.
 * A tool whose `product-info.json` names its VM options file has VM options: the user's are kept in
 * `<installLocation>/<type>/<channel>/<type>.vmoptions`, which the launched tool gets in `TOOL_VM_OPTIONS`.
 */
class ApplicationManagerImpl(
    private val dataDir: File,
    private val settingsManager: SettingsManager,
    private val feedUrl: String? = System.getProperty("app.toolsFeed"),
    private val manualToolsDir: File? = System.getProperty("app.manualToolsDir")?.let(::File),
    private val applicationsDir: File = desktopApplicationsDir(),
) : ApplicationManager {
    /**
     * A SupervisorJob keeps one failed launched action from cancelling the others or the manager
     * itself; IO suits the file and network work done here.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    /**
     * The model that the UI reads; only publish assigns it, and it always replaces the whole model
     * at once.
     */
    override val state = MutableStateFlow(ModelJson())

    /**
     * Its data decides only whether entries promote uninstalling, which happens when the data is
     * an expired evaluation licence.
     */
    override val localState = MutableStateFlow(LicenseState())

    private val licenseAgreementRequests = Signal<ToolAndItem>()

    /**
     * The order of the tools list is their display order, which moveTool and reorderTools change.
     */
    private val installed = persistedFlow(File(dataDir, "tools.json"), InstalledTools::class.java, InstalledTools())
    /**
     * The last feed read successfully; a failed read keeps it.
     */
    private var feed: List<ToolFeedItem> = emptyList()
    /**
     * Keyed by channel; the pair holds the action's progress and the feed item being installed,
     * which lets publish show a channel before it is recorded.
     */
    private val progresses = MutableStateFlow<Map<ApplicationIdAndChannel, Pair<ActionProgress, ToolFeedItem?>>>(emptyMap())
    /**
     * Serializes the read-modify-write of installed so concurrent actions don't lose each other's
     * changes.
     */
    private val mutex = Mutex()

    /**
     * A getter, read on every use, so setInstallLocation affects later installs; it falls back to
     * dataDir/apps.
     */
    private val installLocation get() = File(settingsManager.settings.value.install_location ?: File(dataDir, "apps").path)
    private val downloads get() = File(dataDir, "downloads")

    init {
        publish()
        // combine emits when either flow changes, so every progress start or end and every licence
        // change rebuilds the model.
        launch { combine(progresses, localState) { _, _ -> }.collect { publish() } }
    }

    override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) {
        // With no feed URL, or when the read throws, the previous feed stays.
        feed = feedUrl?.let { url ->
            try {
                withContext(Dispatchers.IO) { json.readValue(URL(url), ToolFeed::class.java).items }
            } catch (e: Exception) {
                Logger.warn(e, "Can't read the tools feed")
                null
            }
        } ?: feed
        publish()
        // Channels set to install automatically start their update in the manager's own scope, so
        // the refresh returns without waiting for the downloads.
        installed.value.tools.filter { it.settings.installAutomatically && updateFor(it) != null }.forEach {
            launch { updateApplication(it.applicationType, it.channelId) }
        }
    }

    override suspend fun checkForUpdates() = scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)

    override fun askToAcceptLicenseAgreement(onRequest: (ToolAndItem) -> Unit) =
        licenseAgreementRequests.subscribe(onRequest)

    // Licence requests wait here for the answer given on Screen.LicenseAgreement.
    private val pendingLicenseAgreements = ConcurrentHashMap<ToolAndItem, CompletableDeferred<Boolean>>()

    override suspend fun requestLicenseAgreement(toolAndItem: ToolAndItem): Boolean {
        // computeIfAbsent makes two requests for the same item share one deferred, so a single
        // answer completes both.
        val answer = pendingLicenseAgreements.computeIfAbsent(toolAndItem) { CompletableDeferred() }
        // The deferred is registered before the request is fired, so an answer that comes at once
        // still finds it.
        licenseAgreementRequests.fire(toolAndItem)
        return try {
            answer.await()
        } finally {
            // The two-argument remove takes the entry out only while it is still this deferred;
            // finally also runs when the waiting coroutine is cancelled.
            pendingLicenseAgreements.remove(toolAndItem, answer)
        }
    }

    override fun answerLicenseAgreement(toolAndItem: ToolAndItem, accepted: Boolean) {
        // An answer with no pending request is ignored.
        pendingLicenseAgreements[toolAndItem]?.complete(accepted)
    }

    override suspend fun installApplication(applicationType: String, build: String) {
        val item = feed.firstOrNull { it.applicationType == applicationType && it.build == build }
            ?: return Logger.warn("No build $build of $applicationType in the feed")
        // A declined licence stops the install before anything is downloaded.
        if (item.licence != null && !requestLicenseAgreement(ToolAndItem(applicationType, build, item.licence))) return
        val taken = installed.value.tools.filter { it.applicationType == applicationType }.map { it.channelId }
        // The first free name among release, release-2, release-3 and so on; with release and
        // release-2 taken, this gives release-3.
        val channelId = generateSequence(1) { it + 1 }.map { if (it == 1) "release" else "release-$it" }.first { it !in taken }
        runAction(ApplicationIdAndChannel(applicationType, channelId), "Installing ${item.name} ${item.version}", item) {
            unpack(item, download(it, item), channelFolder(applicationType, channelId))
            // The channel is recorded only after unpack returns, so a failed or cancelled install
            // leaves no record.
            change { it.copy(tools = it.tools + InstalledTool(applicationType, channelId, build)) }
        }
    }

    override suspend fun uninstallApplication(applicationType: String, channelId: String) {
        val tool = find(applicationType, channelId) ?: return
        // The record goes first, so the model stops showing the channel before its folder is
        // deleted.
        change { it.copy(tools = it.tools - tool) }
        withContext(Dispatchers.IO) { channelFolder(applicationType, channelId).deleteRecursively() }
    }

    override suspend fun updateApplication(applicationType: String, channelId: String) {
        val tool = find(applicationType, channelId) ?: return
        updateFor(tool)?.let { switchTo(tool, it) }
    }

    override suspend fun updateLocalApplication(applicationType: String, channelId: String) {
        // Manual tools are looked up in the published model, where their channel id is their
        // folder name.
        val tool = state.value.manual.firstOrNull { it.feedItem.applicationType == applicationType && it.channelId == channelId } ?: return
        val item = newestBuild(applicationType)?.takeIf { isNewer(it.build, tool.feedItem.build) } ?: return
        runAction(ApplicationIdAndChannel(applicationType, channelId), "Updating ${item.name} to ${item.version}", item) {
            val target = File(tool.fullPath)
            // The new build is unpacked beside the tool as "<name>.new" and then given to
            // replaceFolder together with the target.
            val unpacked = File(target.parentFile, target.name + ".new")
            unpack(item, download(it, item), unpacked.parentFile, unpacked.name)
            replaceFolder(target, unpacked)
        }
        // Manual tools aren't in installed, so change never runs for them and the model has to be
        // published here.
        publish()
    }

    override suspend fun downgradeApplication(applicationType: String, channelId: String) {
        val tool = find(applicationType, channelId) ?: return
        olderBuild(tool)?.let { switchTo(tool, it) }
    }

    override suspend fun rollbackApplication(applicationType: String, channelId: String) {
        val tool = find(applicationType, channelId) ?: return
        // The last history entry is the build the channel had most recently before its current
        // one.
        val previous = tool.history.lastOrNull() ?: return
        change { all ->
            all.copy(tools = all.tools.map { if (it == tool) it.copy(build = previous, history = it.history.dropLast(1)) else it })
        }
        // The folder of the build being left is deleted only after the record points to the
        // previous build.
        withContext(Dispatchers.IO) { File(channelFolder(applicationType, channelId), tool.build).deleteRecursively() }
    }

    override suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String) {
        // The build skipped is the one offered right now; publish then shows it as skippedUpdate,
        // and switchTo clears it on the next switch.
        val update = find(applicationType, channelId)?.let(::updateFor) ?: return
        change { all ->
            all.copy(tools = all.tools.map {
                if (it.applicationType == applicationType && it.channelId == channelId) it.copy(skippedBuild = update.build) else it
            })
        }
    }

    /**
     * coroutineScope returns only when every launched update has ended.
     */
    override suspend fun updateAllInstalledApplications() = coroutineScope {
        // Only entries with a defaultUpdate are picked, so a skipped build is left out, and so are
        // entries still being installed.
        state.value.local.filter { it.defaultUpdate != null }.forEach {
            launch { updateApplication(it.feedItem.applicationType, it.channelId) }
        }
    }

    /**
     * The open item's application type is the only argument passed; without an item, no arguments
     * are passed.
     */
    override suspend fun activateApplication(applicationType: String, channelId: String, openItem: ApplicationManagerModelRemoteFeedItem?) =
        startApplication(applicationType, channelId, listOfNotNull(openItem?.applicationType))

    override suspend fun startApplication(applicationId: String, channelId: String, args: List<String>) {
        // Installed channels are searched first and manual tools second; the folder is the one
        // holding product-info.json.
        val folder = find(applicationId, channelId)?.let { File(channelFolder(applicationId, channelId), it.build) }
            ?: state.value.manual.firstOrNull { it.feedItem.applicationType == applicationId && it.channelId == channelId }?.let { File(it.fullPath) }
            ?: return Logger.warn("$applicationId $channelId isn't installed")
        // A folder without a readable product-info.json ends the launch with no warning.
        val launcher = File(folder, productInfo(folder)?.launcher ?: return)
        val vmOptions = userVmOptions(applicationId, channelId)
        // A data location set in the user's VM options wins over the default one; either way it is
        // created before launch.
        val dataLocation = File(vmOption(vmOptions, DATA_LOCATION) ?: defaultDataLocation(applicationId, channelId).path).apply { mkdirs() }
        // only Windows runs a tool as administrator
        val elevated = OS.isWindows && find(applicationId, channelId)?.settings?.runAsAdmin == true
        withContext(Dispatchers.IO) {
            launcher.setExecutable(true)
            // When elevated, PowerShell's Start-Process -Verb RunAs starts the launcher; for args
            // a and b it appends " -ArgumentList 'a','b'", and with no args it appends nothing.
            // Output and errors are discarded so that the child never blocks on a full pipe.
            ProcessBuilder(
                if (!elevated) listOf(launcher.path) + args
                else listOf("powershell", "-NoProfile", "-Command", "Start-Process -Verb RunAs -FilePath '$launcher'" +
                        args.joinToString(",", " -ArgumentList ") { "'$it'" }.takeIf { args.isNotEmpty() }.orEmpty())
            )
                .directory(folder)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .apply {
                    environment()["TOOL_DATA_DIR"] = dataLocation.path
                    // The VM options variable is set only when the user has a VM options file.
                    if (vmOptions.isFile) environment()["TOOL_VM_OPTIONS"] = vmOptions.path
                }
                .start()
        }
    }

    override suspend fun moveTool(key: ApplicationIdAndChannel, delta: Int) = change { all ->
            val tools = all.tools.toMutableList()
            val index = tools.indexOfFirst { ApplicationIdAndChannel(it.applicationType, it.channelId) == key }
            if (index < 0) return@change all
            val tool = tools.removeAt(index)
            // Index and delta are clamped to the list after the removal: with [A, B, C], moving A
            // by 5 gives index 2 and [B, C, A], and a negative result puts the tool first.
            tools.add((index + delta).coerceIn(0, tools.size), tool)
            all.copy(tools = tools)
    }

    /**
     * Tools missing from keys sort after all listed ones, and sortedBy is stable, so they keep
     * their relative order.
     */
    override suspend fun reorderTools(keys: List<ApplicationIdAndChannel>, cause: String) = change { all ->
        all.copy(tools = all.tools.sortedBy { tool ->
            keys.indexOf(ApplicationIdAndChannel(tool.applicationType, tool.channelId)).let { if (it < 0) keys.size else it }
        })
    }

    override suspend fun saveChannelSettings(applicationType: String, channelId: String, settings: ChannelSettings) =
        change { all ->
            all.copy(tools = all.tools.map {
                if (it.applicationType == applicationType && it.channelId == channelId) it.copy(settings = settings) else it
            })
        }

    override fun update(model: ApplicationManagerModelLocalEntryModel) {
        launch {
            // Detected entries are manual tools, which are updated in their own folder rather than
            // through a channel switch.
            if (model.isDetected) updateLocalApplication(model.feedItem.applicationType, model.channelId)
            else updateApplication(model.feedItem.applicationType, model.channelId)
        }
    }

    override fun setInstallLocation(path: String) = settingsManager.updateSettings { it.copy(install_location = path) }

    /**
     * Deletes the builds of each channel other than its current one; when [keepHistory], the newest of them stay, as
     * many as the channel history allows.
     */
    override suspend fun purgeOldVersions(keepHistory: Boolean) {
        // The current build counts toward the channel history, so a history of 3 keeps 2 old
        // builds, and no history keeps none.
        val keep = if (keepHistory) settingsManager.settings.value.channelHistory - 1 else 0
        change { all ->
            all.copy(tools = all.tools.map { tool ->
                // oldest first: builds the history doesn't know, by age, then the history's in its order
                val old = channelFolder(tool.applicationType, tool.channelId).listFiles { f -> f.isDirectory && f.name != tool.build }
                    .orEmpty().sortedWith(compareBy({ tool.history.indexOf(it.name) }, { it.lastModified() }))
                // With old builds [x, h1, h2] and keep 1, x and h1 are deleted and h2 stays.
                old.dropLast(keep).forEach { it.deleteRecursively() }
                // The history keeps only builds whose folders survived; with keep 0, takeLast
                // gives nothing and the history is emptied.
                tool.copy(history = tool.history.filter { build -> old.takeLast(keep).any { it.name == build } })
            })
        }
    }

    override suspend fun applySettingsModel(applicationType: String, channelId: String, settings: SettingsModel) {
        val file = userVmOptions(applicationType, channelId)
        val intellij = settings.intellij ?: return
        // Only a set -Xmx, and a data location that is neither blank nor the default, are written;
        // for Xmx "2048m" and the default location the file is "-Xmx2048m\n".
        val lines = listOfNotNull(
            intellij.xmx?.let { "-Xmx$it" },
            intellij.dataLocation.takeIf { it.isNotBlank() && File(it) != defaultDataLocation(applicationType, channelId) }?.let { "$DATA_LOCATION$it" },
        )
        // With no lines the file is deleted, so the tool runs on its defaults.
        withContext(Dispatchers.IO) { if (lines.isEmpty()) file.delete() else file.writeText(lines.joinToString("\n", postfix = "\n")) }
        publish()
    }

    override suspend fun openUserVmOptionsFile(applicationType: String, channelId: String, osIntegration: OSIntegrationManager) {
        val file = userVmOptions(applicationType, channelId)
        // An empty file is created first so that there is always something to open.
        withContext(Dispatchers.IO) { if (!file.exists()) file.apply { parentFile.mkdirs() }.writeText("") }
        osIntegration.openPath(file.path)
    }

    override fun setRunAsAdmin(itemId: String, value: Boolean) {
        val tool = findItem(itemId) ?: return
        // Saved in the channel settings; startApplication applies it only on Windows.
        launch { saveChannelSettings(tool.applicationType, tool.channelId, tool.settings.copy(runAsAdmin = value)) }
    }

    /**
     * The value is taken in MiB: "2048" becomes "2048m", which applySettingsModel writes as
     * "-Xmx2048m".
     */
    override fun setXmx(itemId: String, xmx: String) = changeVmOptions(itemId) { it.copy(xmx = "${xmx}m") }

    override val xmxConfirmation = MutableStateFlow<Pair<String, String>?>(null)

    override fun confirmXmxOverDefault(itemId: String, xmx: String) {
        // Only publishes the pending pair; no VM option is written here.
        xmxConfirmation.value = itemId to xmx
    }

    override fun setDataLocation(itemId: String, path: String) = changeVmOptions(itemId) { it.copy(dataLocation = path) }

    private fun changeVmOptions(itemId: String, change: (IntelliJModel) -> IntelliJModel) {
        val tool = findItem(itemId) ?: return
        // Starts from the published model, so changing one option rewrites the file with the other
        // unchanged.
        val model = state.value.local.firstOrNull { it.itemId == itemId }?.settingsModel ?: return
        // A tool without VM options has intellij null, which stays null, and applySettingsModel
        // then returns without writing.
        launch { applySettingsModel(tool.applicationType, tool.channelId, model.copy(intellij = model.intellij?.let(change))) }
    }

    /**
     * Item ids have the form "<type>/<channel>".
     */
    private fun findItem(itemId: String) = installed.value.tools.firstOrNull { "${it.applicationType}/${it.channelId}" == itemId }

    private fun userVmOptions(applicationType: String, channelId: String) = File(channelFolder(applicationType, channelId), "$applicationType.vmoptions")

    private fun defaultDataLocation(applicationType: String, channelId: String) = toolDataDir(dataDir, applicationType, channelId)

    /** The value of the last line of the VM options [file] that starts with [prefix]. */
    private fun vmOption(file: File, prefix: String) =
        runCatching { file.readLines() }.getOrDefault(emptyList()).lastOrNull { it.startsWith(prefix) }?.removePrefix(prefix)

    /** The VM options of the tool in [folder], when it has them: its defaults, and the user's of its channel. */
    private fun intellijModel(tool: InstalledTool, folder: File, info: ProductInfo): IntelliJModel? {
        // When product-info.json names no VM options file, the tool has no VM options section at
        // all.
        val defaults = File(folder, info.vmOptions ?: return null)
        val user = userVmOptions(tool.applicationType, tool.channelId)
        // A missing user file gives a null -Xmx, a default file without -Xmx gives "", and a
        // missing data location option gives the default folder.
        return IntelliJModel(
            vmOption(user, "-Xmx"),
            vmOption(defaults, "-Xmx") ?: "",
            vmOption(user, DATA_LOCATION) ?: defaultDataLocation(tool.applicationType, tool.channelId).path,
        )
    }

    /**
     * The update of [tool]: the newest build of the feed that its channel follows (of its quality or better, of its major
     * version when it holds to one), when that is newer and the channel is enabled.
     */
    private fun updateFor(tool: InstalledTool): ToolFeedItem? {
        val filter = tool.settings.filter
        // builds runs from oldest to newest, so lastOrNull finds the newest build that passes the
        // filter; enabled and newness are checked only on that one.
        return builds(tool.applicationType)
            .lastOrNull { it.quality <= filter.quality && (filter.majorVersion == null || it.toModel().majorVersion == filter.majorVersion) }
            ?.takeIf { tool.settings.enabled && isNewer(it.build, tool.build) }
    }

    private fun filterModel(tool: InstalledTool) = ChannelFilterModel(
        QualityFilterModel(Quality.values().map { QualityLevel(QualityItem(it.name, order = it.ordinal), it == tool.settings.filter.quality, it) }),
        MajorVersionFilterModel(tool.settings.filter.majorVersion != null),
    )

    /** Changes the installed channels as [block] says, and publishes the model at once. */
    private suspend fun change(block: (InstalledTools) -> InstalledTools) {
        // publish runs outside the lock; it has its own synchronization.
        mutex.withLock { installed.update(block) }
        publish()
    }

    private fun find(applicationType: String, channelId: String) =
        installed.value.tools.firstOrNull { it.applicationType == applicationType && it.channelId == channelId }

    private fun channelFolder(applicationType: String, channelId: String) = File(installLocation, "$applicationType/$channelId")

    private fun builds(applicationType: String) =
        feed.filter { it.applicationType == applicationType }.sortedWith { a, b -> if (isNewer(a.build, b.build)) 1 else if (isNewer(b.build, a.build)) -1 else 0 }

    private fun newestBuild(applicationType: String) = builds(applicationType).lastOrNull()

    /** The newest build of the feed that is older than the tool's own, other than the one kept for rollback. */
    private fun olderBuild(tool: InstalledTool) =
        builds(tool.applicationType).lastOrNull { isNewer(tool.build, it.build) && it.build != tool.history.lastOrNull() }

    /** Installs [item] in the channel of [tool]; its build so far is kept for rollback as the channel history allows. */
    private suspend fun switchTo(tool: InstalledTool, item: ToolFeedItem) {
        val key = ApplicationIdAndChannel(tool.applicationType, tool.channelId)
        val folder = channelFolder(tool.applicationType, tool.channelId)
        runAction(key, "Installing ${item.name} ${item.version}", item) { progress ->
            unpack(item, download(progress, item), folder)
            // the channel history counts the current build too
            val keep = settingsManager.settings.value.channelHistory - 1
            // The history plus the build being left, without the build being installed; with
            // history [10], build 11, target 12 and a channel history of 2, keep is 1 and this
            // list is [10, 11].
            val history = (tool.history + tool.build).filter { it != item.build }
            // In that example the folder of 10 is deleted, and the new history is [11].
            history.dropLast(keep).forEach { File(folder, it).deleteRecursively() }
            change { all ->
                all.copy(tools = all.tools.map {
                    if (it.applicationType == tool.applicationType && it.channelId == tool.channelId) {
                        it.copy(build = item.build, history = history.takeLast(keep), skippedBuild = null)
                    } else it
                })
            }
        }
    }

    /** Runs [action] for the tool [key] with its progress shown; a failed or cancelled action leaves no progress behind. */
    private suspend fun runAction(key: ApplicationIdAndChannel, title: String, item: ToolFeedItem?, action: suspend (ActionProgress) -> Unit) {
        // One action per channel at a time; a second request while one runs is dropped.
        if (key in progresses.value) return
        val progress = ActionProgress(title)
        // coroutineScope waits for the job, so callers go on only after the action has ended.
        coroutineScope {
            // the job is known to the progress before the progress shows, so that a cancel always finds it
            val job = launch(start = CoroutineStart.LAZY) {
                progresses.update { it + (key to (progress to item)) }
                try {
                    action(progress)
                } catch (e: Exception) {
                    // Failures are logged and swallowed, so callers never see them; a cancellation
                    // isn't logged.
                    if (e !is kotlinx.coroutines.CancellationException) Logger.warn(e, "$title failed")
                } finally {
                    progresses.update { it - key }
                    // Publishing after the removal drops the progress from the model, and drops
                    // the entry of a channel whose install failed.
                    publish()
                }
            }
            progress.job = job
            job.start()
        }
    }

    /** Downloads the archive of [item] into the download cache, unless it is there already, and checks it. */
    private suspend fun download(progress: ActionProgress, item: ToolFeedItem): File = withContext(Dispatchers.IO) {
        // Archives are cached by type and build, so switching back to a build already downloaded
        // uses the cached archive.
        val archive = File(downloads, "${item.applicationType}-${item.build}.zip")
        // A cached archive is reused only when its hash matches the feed; otherwise it is
        // downloaded again.
        if (archive.isFile && sha256(archive) == item.sha256) return@withContext archive
        // Writing to ".part" means a partial download never carries the archive's name.
        val part = File(downloads, archive.name + ".part").apply { parentFile.mkdirs() }
        try {
            // The item URL is resolved against the feed URL, so relative paths work and absolute
            // ones stand as they are.
            URL(URL(feedUrl), item.url).openStream().use { input ->
                progress.input = input
                // Checked after the input is handed to the progress, so a cancel that came before
                // then still ends the download here.
                ensureActive()
                part.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var done = 0L
                    while (true) {
                        // Checked before each read; a read already blocked ends when cancel closes
                        // the input.
                        ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        done += read
                        // Uses the feed's size: 32 MiB done of 64 MiB reports 0.5.
                        progress.report(done, item.size)
                    }
                }
            }
            // The hash is checked before the rename, so a damaged file never gets the archive's
            // name.
            check(sha256(part) == item.sha256) { "The archive of ${item.name} ${item.build} is damaged" }
            check(part.renameTo(archive)) { "Can't move $part" }
        } finally {
            // The part is gone after a successful rename, so this only removes leftovers of a
            // failure.
            part.delete()
        }
        archive
    }

    /** Unpacks [archive] into [folder] under the name [name] (by default the build), through a temporary folder. */
    private suspend fun unpack(item: ToolFeedItem, archive: File, folder: File, name: String = item.build) = withContext(Dispatchers.IO) {
        val target = File(folder, name)
        // Any leftover temporary folder from an earlier run is cleared first.
        val unpacked = File(folder, "$name.unpacking").apply { deleteRecursively(); mkdirs() }
        try {
            unpackZip(archive, unpacked)
            // Cancellation is checked before the old target is deleted, so a cancel during
            // unzipping leaves the previous build in place.
            ensureActive()
            target.deleteRecursively()
            check(unpacked.renameTo(target)) { "Can't move $unpacked" }
        } finally {
            // After a successful rename the temporary folder no longer exists, so this only cleans
            // up a failure.
            unpacked.deleteRecursively()
        }
    }

    private fun sha256(file: File) =
        MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    private fun productInfo(folder: File): ProductInfo? =
        runCatching { json.readValue(File(folder, "product-info.json"), ProductInfo::class.java) }.getOrNull()

    /**
     * The unpacked tool's own info wins; the feed item adds only the home URL, dates and what's
     * new.
     */
    private fun feedItemOf(info: ProductInfo, item: ToolFeedItem?) = ApplicationManagerModelRemoteFeedItem(
        info.applicationType, info.name, info.version, info.build, item?.homeUrl ?: "", description = info.description,
        released = item?.released ?: "", launched = item?.launched ?: "", whatsNew = item?.whatsNew?.let(::WhatsNew),
    )

    private fun ToolFeedItem.toRemote() = RemoteFeedItem(applicationType, build, version, name, whatsNew?.let(::WhatsNew))

    private fun ToolFeedItem.toModel() = ApplicationManagerModelRemoteFeedItem(
        applicationType, name, version, build, homeUrl, description = description, released = released, launched = launched, whatsNew = whatsNew?.let(::WhatsNew),
    )

    /** Builds the model from the installed channels, the folder of manually installed tools and the feed. */
    @Synchronized
    private fun publish() {
        // Each source is read once, into a local, so the model is built from a single snapshot of
        // the channels and the progresses.
        val tools = installed.value.tools
        val running = progresses.value
        val expired = localState.value.data is ExpiredEvaluationLicense
        val local = tools.mapNotNull { tool ->
            val key = ApplicationIdAndChannel(tool.applicationType, tool.channelId)
            val folder = File(channelFolder(tool.applicationType, tool.channelId), tool.build)
            // A recorded channel whose build folder has no readable product-info.json is left out
            // of the model but stays recorded.
            val info = productInfo(folder) ?: return@mapNotNull null
            val newest = updateFor(tool)
            // Rollback details come from the previous build's folder, so a rollback is offered
            // only while that folder holds a tool.
            val rollback = tool.history.lastOrNull()?.let { productInfo(File(folder.parentFile, it)) }
            // The newest update goes into exactly one of defaultUpdate and skippedUpdate,
            // depending on whether the user skipped it. shouldDisambiguate is set when more than
            // one channel holds the same type.
            ApplicationManagerModelLocalEntryModel(
                feedItemOf(info, feed.firstOrNull { it.applicationType == tool.applicationType && it.build == tool.build }),
                tool.channelId,
                tool.settings,
                fullPath = folder.path,
                progress = running[key]?.first,
                defaultUpdate = newest?.takeIf { it.build != tool.skippedBuild }?.toRemote(),
                skippedUpdate = newest?.takeIf { it.build == tool.skippedBuild }?.toRemote(),
                installRollback = rollback?.let { RemoteFeedItem(it.applicationType, it.build, it.version, it.name) },
                downgrade = olderBuild(tool)?.toRemote(),
                shouldDisambiguate = tools.count { it.applicationType == tool.applicationType } > 1,
                settingsModel = SettingsModel(intellij = intellijModel(tool, folder, info), shellScripts = ShellScriptsModel(tool.applicationType)),
                filter = filterModel(tool),
                scutState = ScutState(File(applicationsDir, "devtools-tray-${tool.applicationType}-${tool.channelId}.desktop"), File(folder, info.launcher).path),
                promoteUninstall = expired,
            )
        }
        // tools being installed show with their progress until they are installed
        val installing = running.filterKeys { key -> tools.none { ApplicationIdAndChannel(it.applicationType, it.channelId) == key } }
            .mapNotNull { (key, value) ->
                val item = value.second ?: return@mapNotNull null
                // Entries still installing have no folder yet, so they carry only the feed item,
                // their channel and their progress.
                ApplicationManagerModelLocalEntryModel(item.toModel(), key.channelId, isInstalled = false, progress = value.first)
            }
        // Manual tools are the subfolders sorted by name; each folder name serves as the channel
        // id, which is also how their progress is found.
        val manual = manualToolsDir?.listFiles()?.filter { it.isDirectory }?.sortedBy { it.name }?.mapNotNull { folder ->
            val info = productInfo(folder) ?: return@mapNotNull null
            // A manual tool's update is the feed's newest build of any quality, when that build is
            // newer.
            val newest = newestBuild(info.applicationType)?.takeIf { isNewer(it.build, info.build) }
            ApplicationManagerModelLocalEntryModel(
                feedItemOf(info, null), folder.name, fullPath = folder.path, isDetected = true,
                progress = running[ApplicationIdAndChannel(info.applicationType, folder.name)]?.first,
                defaultUpdate = newest?.toRemote(),
                promoteUninstall = expired,
            )
        } ?: emptyList()
        val remote = feed.map { it.applicationType }.distinct().mapNotNull { type ->
            // the catalogue offers the newest release build, when there is one
            val newest = builds(type).lastOrNull { it.quality == Quality.RELEASE } ?: newestBuild(type) ?: return@mapNotNull null
            // Each catalogue entry also lists the builds installed for its type and every feed
            // build, from oldest to newest.
            ApplicationManagerModelRemoteEntryModel(
                newest.toModel(), tools.filter { it.applicationType == type }.map { it.build }, builds(type).map { it.toRemote() },
            )
        }
        // local holds installed channels first, then the ones still being installed.
        state.value = ModelJson(local = local + installing, manual = manual, remote = remote)
    }
}

/** Where the desktop looks for application entries: `$XDG_DATA_HOME/applications`, by default `~/.local/share/applications`. */
fun desktopApplicationsDir() =
    File(System.getenv("XDG_DATA_HOME")?.takeIf { it.isNotEmpty() } ?: File(System.getProperty("user.home"), ".local/share").path, "applications")

/** The data folder of the tool [applicationId] of channel [channelId]; its launcher gets it as `TOOL_DATA_DIR`. */
fun toolDataDir(dataDir: File, applicationId: String, channelId: String) = File(dataDir, "tool-data/$applicationId/$channelId")
