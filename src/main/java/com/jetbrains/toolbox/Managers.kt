package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.interop.ThemeCallback
import java.awt.Desktop
import java.io.File
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

interface ThemeManager {
    val isDarkTheme: Boolean
    val nativeThemeCallback: ThemeCallback
}

interface OSIntegrationManager {
    val fileManagerName: String
    fun setToClipboard(text: String)
    fun openUrl(url: String)
    suspend fun openPath(path: String)
}

/** Opens URLs, folders and files with the desktop's handlers. */
class OSIntegrationManagerImpl : OSIntegrationManager {
    override val fileManagerName = "Files"

    override fun setToClipboard(text: String) {
        Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
    }

    override fun openUrl(url: String) {
        if (url.isEmpty()) return
        val desktop = if (Desktop.isDesktopSupported()) Desktop.getDesktop() else null
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            desktop.browse(URI(url))
        } else {
            ProcessBuilder("xdg-open", url).start()
        }
    }

    override suspend fun openPath(path: String) = withContext(Dispatchers.IO) {
        val desktop = if (Desktop.isDesktopSupported()) Desktop.getDesktop() else null
        if (desktop != null && desktop.isSupported(Desktop.Action.OPEN)) {
            desktop.open(java.io.File(path))
        } else {
            ProcessBuilder("xdg-open", path).start()
        }
        Unit
    }
}

interface ApplicationDiskUsage : CoroutineScope

/** Measures and cleans the disk space that tools leave. */
class ApplicationDiskUsageImpl : ApplicationDiskUsage {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO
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

    private val proposals = Signal<RemoteFeedItem>()
    private val proposed = persistedFlow(File(dataDir, "proposals.json"), Array<String>::class.java, emptyArray())

    override fun proposeInstallItem(onPropose: (RemoteFeedItem) -> Unit) = proposals.subscribe(onPropose)

    /** Reads the feed's proposals and hands on those not made before. */
    suspend fun check() {
        val items = try {
            withContext(Dispatchers.IO) { json.readValue(URL(feedUrl ?: return@withContext null), ProposalFeed::class.java) }?.proposals
        } catch (e: Exception) {
            Logger.warn(e, "Can't read the proposals of the tools feed")
            null
        }
        items.orEmpty().filter { "${it.applicationType} ${it.build}" !in proposed.value }.forEach {
            proposed.value = proposed.value + "${it.applicationType} ${it.build}"
            proposals.fire(it)
        }
    }
}

private data class ProposalFeed(val proposals: List<RemoteFeedItem> = emptyList())

interface ExternalResourceLoader {
    suspend fun load(url: String): ByteArray
}

/** Loads images that HTML texts refer to. */
class ExternalResourceLoaderImpl : ExternalResourceLoader {
    override suspend fun load(url: String): ByteArray = withContext(Dispatchers.IO) { URL(url).readBytes() }
}
