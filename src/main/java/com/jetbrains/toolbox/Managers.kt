/*
 * Implements the desktop-side managers: it opens URLs, paths and logs through AWT Desktop with an
 * xdg-open fallback, writes desktop-entry shortcuts, measures and reclaims disk space, and relays
 * install proposals from a feed. ApplicationDiskUsageImpl turns a change counter into a measuring
 * loop: every bump restarts measurement, and the loop measures again every five seconds while
 * diskUsage has collectors. Its measure step combines channelFolders and currentBuilds to find old
 * builds under the install location and leftover data folders under tool-data. FeedjetManagerImpl
 * relies on check being called from outside, and it stores each proposal's key before firing the
 * Signal that subscribers registered on.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.interop.ThemeCallback
import java.awt.Desktop
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URL
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

interface ThemeManager {
    val isDarkTheme: Boolean
    val nativeThemeCallback: ThemeCallback
}

/** The desktops that the program knows. */
enum class OsIntegrationType { MacOs, Windows, Linux }

/**
 * locateToolLogFile is the only default method and is built on openPath, so every implementation
 * gets it through openPath.
 */
interface OSIntegrationManager {
    val type: OsIntegrationType
    val fileManagerName: String
    fun setToClipboard(text: String)
    fun openUrl(url: String)
    fun openPath(path: String)
    suspend fun openLogFile()

    /** Creates the desktop shortcut of [tool] that starts [launched] when [desiredState] is true, else removes it. */
    fun changeScutState(tool: ApplicationManagerModelLocalEntryModel, launched: ApplicationManagerModelLocalEntryModel, desiredState: Boolean)

    /** Opens the newest log file in [logsDirectory]; false when there is none. */
    suspend fun locateToolLogFile(logsDirectory: String): Boolean {
        // Only regular files directly inside the folder count. A missing folder makes listFiles
        // return null and, like an empty folder, gives false; otherwise the most recently modified
        // file is opened.
        val log = java.io.File(logsDirectory).listFiles { file -> file.isFile }?.maxByOrNull { it.lastModified() } ?: return false
        openPath(log.path)
        return true
    }
}

/** Opens URLs, folders and files with the desktop's handlers; [logFile] is the program's log. */
class OSIntegrationManagerImpl(private val logFile: File? = null) : OSIntegrationManager {
    /**
     * Chosen once from OS at construction, and anything that is neither Mac nor Windows counts as
     * Linux.
     */
    override val type = when {
        OS.isMac -> OsIntegrationType.MacOs
        OS.isWindows -> OsIntegrationType.Windows
        else -> OsIntegrationType.Linux
    }

    override val fileManagerName = "file manager"

    override fun setToClipboard(text: String) {
        // No clipboard owner is passed, so nothing is notified when another program replaces the
        // text.
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
    }

    /** Opens [url] with the desktop's browser, or with `xdg-open`; a failure is logged. */
    override fun openUrl(url: String) {
        // An empty URL is ignored without logging anything.
        if (url.isEmpty()) return
        // Desktop is used only where AWT supports it and it supports BROWSE. Otherwise xdg-open is
        // started and not waited on, and a malformed URI also reaches the catch and is logged.
        val desktop = if (Desktop.isDesktopSupported()) Desktop.getDesktop() else null
        try {
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(URI(url))
            } else {
                ProcessBuilder("xdg-open", url).start()
            }
        } catch (e: Exception) {
            Logger.warn(e, "Can't open $url")
        }
    }

    /** Opens [path] with the desktop's handler; where the desktop can't, with `xdg-open`; a failure of that is logged. */
    override fun openPath(path: String) {
        val desktop = if (Desktop.isDesktopSupported()) Desktop.getDesktop() else null
        try {
            // Returns as soon as desktop.open succeeds. Only an IOException falls through to
            // xdg-open, and other exceptions propagate to the caller.
            if (desktop != null && desktop.isSupported(Desktop.Action.OPEN)) return desktop.open(File(path))
        } catch (e: IOException) {
            Logger.debug(e) { "The desktop can't open $path" }
        }
        try {
            ProcessBuilder("xdg-open", path).start()
        } catch (e: IOException) {
            Logger.warn(e, "Can't open $path")
        }
    }

    override suspend fun openLogFile() {
        // Does nothing when no log file was given or it isn't a regular file. Otherwise the open
        // runs on the IO dispatcher.
        logFile?.takeIf { it.isFile }?.let { withContext(Dispatchers.IO) { openPath(it.path) } }
    }

    /** The shortcut is a desktop entry, the file that the tool's shortcut state names. */
    override fun changeScutState(tool: ApplicationManagerModelLocalEntryModel, launched: ApplicationManagerModelLocalEntryModel, desiredState: Boolean) {
        // Without a file in the shortcut state, no shortcut is created or removed.
        val entry = tool.scutState.file ?: return
        if (!desiredState) {
            // The result of delete is ignored, so a missing entry is not an error.
            entry.delete()
            return
        }
        // Missing folders are created and the entry is overwritten whole each time. The name
        // prefers launched's custom name over its feed name, and Exec quotes the launcher path so
        // that spaces survive.
        entry.parentFile.mkdirs()
        entry.writeText(
            "[Desktop Entry]\nType=Application\nName=${launched.settings?.customName ?: launched.feedItem.name}\n" +
                "Exec=\"${launched.scutState.launcher}\"\nTerminal=false\n"
        )
    }
}

interface ApplicationDiskUsage : CoroutineScope {
    val diskUsage: StateFlow<DiskUsage>
    suspend fun clearDownloadCache()
    suspend fun removeLeftoverIDEDirs(dirs: List<LeftoverIDEDirectoryInfo>)
}

/**
 * Measures and cleans the disk space that tools leave: the archives in `downloads` of [dataDir], the old builds in
 * the channel folders of the install location (`<type>/<channel>/<build>`, the current build as `tools.json` of
 * [dataDir] records it), and the data folders (`tool-data/<type>/<channel>`) of channels no longer installed.
 * It measures while [diskUsage] is watched, again every few seconds and after each of its own changes.
 */
class ApplicationDiskUsageImpl(private val dataDir: File, private val settingsManager: SettingsManager) : ApplicationDiskUsage {
    /**
     * Uses the IO dispatcher because measuring walks whole folder trees.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    /**
     * Only changes of this counter matter, never its value: each clean-up adds 1, and that
     * restarts the measuring loop.
     */
    private val changes = MutableStateFlow(0)

    @OptIn(ExperimentalCoroutinesApi::class)
    override val diskUsage: StateFlow<DiskUsage> = changes.transformLatest {
        // Runs until it is cancelled: measure, publish, wait five seconds, and repeat.
        while (true) {
            emit(measure())
            delay(5_000)
        }
    }.stateIn(this, SharingStarted.WhileSubscribed(), DiskUsage())

    /**
     * Read on every use, so a changed install_location setting takes effect at the next measure.
     * Without a setting it is `apps` under dataDir.
     */
    private val installLocation get() = File(settingsManager.settings.value.install_location ?: File(dataDir, "apps").path)
    private val downloads get() = File(dataDir, "downloads")

    override suspend fun clearDownloadCache() {
        // Deletes the contents of downloads but not the folder itself. A missing folder gives
        // null, and then nothing happens.
        withContext(Dispatchers.IO) { downloads.listFiles()?.forEach { it.deleteRecursively() } }
        // The bump starts an immediate re-measure.
        changes.update { it + 1 }
    }

    override suspend fun removeLeftoverIDEDirs(dirs: List<LeftoverIDEDirectoryInfo>) {
        withContext(Dispatchers.IO) {
            dirs.forEach { info ->
                info.directory.deleteRecursively()
                // Also removes the parent, such as the `<type>` folder of a
                // `tool-data/<type>/<channel>` leftover, but only when it is now empty. A null or
                // non-empty listing leaves the parent in place.
                info.directory.parentFile.takeIf { it.list()?.isEmpty() == true }?.delete()
            }
        }
        changes.update { it + 1 }
    }

    private fun measure(): DiskUsage {
        // tools.json is read again on every measure, so installs made since the last measure are
        // reflected.
        val current = currentBuilds(dataDir)
        // A channel folder with no entry in tools.json contributes nothing. Otherwise every
        // subfolder except the current build counts: with 231.1 current, folders 230.5 and 231.1
        // give only 230.5.
        val oldBuilds = channelFolders(installLocation).flatMap { (type, channel, folder) ->
            val build = current[type to channel] ?: return@flatMap emptyList()
            folder.listFiles { f -> f.isDirectory && f.name != build }.orEmpty().toList()
        }
        // A tool-data channel is a leftover when the install location has no `<type>/<channel>`
        // folder. The Application is built with the type string in every field except the second,
        // which is empty.
        val leftovers = channelFolders(File(dataDir, "tool-data"))
            .filter { (type, channel) -> !File(installLocation, "$type/$channel").isDirectory }
            .map { (type, _, folder) ->
                LeftoverIDEDirectoryInfo(folder, LeftoverIDEDirectoryInfo.Companion.Application(type, "", type, type), directoryInfo(folder))
            }
        // Each old build folder is walked and summed separately, while the download cache is
        // measured as one tree.
        return DiskUsage(oldBuilds.sumOf { directoryInfo(it).size }, directoryInfo(downloads).size, leftovers)
    }
}

/** The `<type>/<channel>` folders under [root], as (type, channel, folder). */
internal fun channelFolders(root: File): List<Triple<String, String, File>> =
    root.listFiles(File::isDirectory).orEmpty().sortedBy { it.name }.flatMap { type ->
        type.listFiles(File::isDirectory).orEmpty().sortedBy { it.name }.map { Triple(type.name, it.name, it) }
    }

/** The current build of each installed (type, channel), as `tools.json` of [dataDir] records it. */
internal fun currentBuilds(dataDir: File): Map<Pair<String, String>, String> = try {
    // path() yields missing nodes whose asText is empty, so incomplete entries map under empty
    // strings. When a (type, channel) pair appears twice, the later entry overwrites the earlier
    // one.
    json.readTree(File(dataDir, "tools.json")).path("tools").associate {
        (it.path("applicationType").asText() to it.path("channelId").asText()) to it.path("build").asText()
    }
} catch (e: Exception) {
    // A missing or unreadable tools.json gives no current builds, so measure then counts no old
    // builds.
    emptyMap()
}

/** The size of the files under [dir] and when the newest of them changed. */
internal fun directoryInfo(dir: File): DirectoryInfo {
    // walk visits dir itself and everything below it. A missing dir yields no files, which gives
    // size 0 and Instant.EPOCH.
    val files = dir.walk().filter { it.isFile }.toList()
    val newest = files.maxOfOrNull { it.lastModified() }
    return DirectoryInfo(files.sumOf { it.length() }, if (newest == null) Instant.EPOCH else Instant.ofEpochMilli(newest))
}

interface FeedjetManager {
    fun proposeInstallItem(onPropose: (RemoteFeedItem) -> Unit): Subscription<RemoteFeedItem>
}

/**
 * Hands on proposals to install a tool: the `proposals` of the product feed at the `app.toolsFeed` property, each
 * once (those made are kept in `proposals.json` of the data folder).
 */
class FeedjetManagerImpl(dataDir: File, private val feedUrl: String? = System.getProperty("app.toolsFeed")) :
    FeedjetManager, CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    /**
     * Subscribers are called synchronously, on the thread that runs check.
     */
    private val proposals = Signal<RemoteFeedItem>()
    /**
     * Keys have the form `<applicationType> <build>`, and the whole array is rewritten for each
     * new proposal.
     */
    private val proposed = persistedFlow(File(dataDir, "proposals.json"), Array<String>::class.java, emptyArray())

    override fun proposeInstallItem(onPropose: (RemoteFeedItem) -> Unit) = proposals.subscribe(onPropose)

    /** Reads the feed's proposals and hands on those not made before. */
    suspend fun check() {
        val items = try {
            // A null feedUrl makes withContext return null, so no items are proposed. Network or
            // parse errors are logged and treated the same way.
            withContext(Dispatchers.IO) { json.readValue(URL(feedUrl ?: return@withContext null), ProposalFeed::class.java) }?.proposals
        } catch (e: Exception) {
            Logger.warn(e, "Can't read the proposals of the tools feed")
            null
        }
        // Items whose key is already stored are skipped.
        items.orEmpty().filter { "${it.applicationType} ${it.build}" !in proposed.value }.forEach {
            // The key is stored before firing, so the item stays marked as proposed even when a
            // listener throws.
            proposed.value = proposed.value + "${it.applicationType} ${it.build}"
            proposals.fire(it)
        }
    }
}

/**
 * The default lets a feed without `proposals` parse as an empty list, and json ignores unknown
 * keys.
 */
private data class ProposalFeed(val proposals: List<RemoteFeedItem> = emptyList())

interface ExternalResourceLoader {
    suspend fun load(url: String): ByteArray
}

/** Loads images that HTML texts refer to. */
class ExternalResourceLoaderImpl : ExternalResourceLoader {
    /**
     * Reads the whole response into memory on the IO dispatcher. Failures propagate to the caller.
     */
    override suspend fun load(url: String): ByteArray = withContext(Dispatchers.IO) { URL(url).readBytes() }
}
