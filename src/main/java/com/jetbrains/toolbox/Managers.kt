package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.interop.ThemeCallback
import java.awt.Desktop
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import java.net.URI
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

interface ThemeManager {
    val isDarkTheme: Boolean
    val nativeThemeCallback: ThemeCallback
}

interface OSIntegrationManager {
    val fileManagerName: String
    fun setToClipboard(text: String)
    fun openUrl(url: String)
    suspend fun openPath(path: String)

    /** Opens the newest log file in [logsDirectory]; false when there is none. */
    suspend fun locateToolLogFile(logsDirectory: String): Boolean {
        val log = java.io.File(logsDirectory).listFiles { file -> file.isFile }?.maxByOrNull { it.lastModified() } ?: return false
        openPath(log.path)
        return true
    }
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

/** Hands on proposals to install a tool. */
class FeedjetManagerImpl : FeedjetManager {
    private val proposals = Signal<RemoteFeedItem>()

    override fun proposeInstallItem(onPropose: (RemoteFeedItem) -> Unit) = proposals.subscribe(onPropose)
}

interface ExternalResourceLoader {
    suspend fun load(url: String): ByteArray
}

/** Loads images that HTML texts refer to. */
class ExternalResourceLoaderImpl : ExternalResourceLoader {
    override suspend fun load(url: String): ByteArray = withContext(Dispatchers.IO) { URL(url).readBytes() }
}
