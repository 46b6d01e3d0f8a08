/*
 * Lists the data folders left by uninstalled tools, grouped by application. It collects the
 * disk-usage flow as Compose state, so a new emission recomposes the list. Each group gets a
 * combined size and last-change time. The two remembered states hold whether delete-all is
 * awaiting confirmation and which single application is. These states go to the content object
 * together with the managers and a coroutine scope, and the delete and cancel handlers clear the
 * single-application state.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.manager.StatisticsManager
import components.layout.View
import compose.components.Link
import compose.components.decorations.SecondaryText
import kotlinx.coroutines.CoroutineScope

/**
 * The data folders left by uninstalled tools, grouped by tool with their size and last change: each group can be
 * deleted, or all of them at once, after a confirmation; a click on a folder opens it.
 */
@Composable
fun LeftoverIDEDirectories() {
    val i18n = LocalI18n.current
    val diskUsage = LocalDiskUsage.current
    val usage by diskUsage.diskUsage.collectAsState()
    val infos = usage.leftoverIDEDirectoryInfo
    // groupBy keeps the order in which applications first appear, and grouped.keys.toList() passes
    // that same order on.
    val grouped = infos.groupBy { it.application }
    // groupBy never yields an empty group, so maxOf always has an element. For example, folders of
    // 100 and 50 bytes changed at t1 < t2 combine to size 150 and last change t2.
    val combinedInfos = grouped.mapValues { (_, directories) ->
        DirectoryInfo(directories.sumOf { it.info.size }, directories.maxOf { it.info.lastModified })
    }
    val confirmDeleteAllState = remember { mutableStateOf(false) }
    val confirmDeleteState = remember { mutableStateOf<LeftoverIDEDirectoryInfo.Companion.Application?>(null) }
    View(
        primaryAction = if (infos.isEmpty()) null else ({ DeleteAllLeftoversButton(i18n, confirmDeleteAllState) }),
        preferFloatingAction = false,
    ) {
        LeftoverIDEDirectoriesContent(
            i18n,
            confirmDeleteAllState,
            mutableStateOf(infos.isEmpty()),
            confirmDeleteState,
            grouped,
            LocalStatisticsManager.current,
            diskUsage,
            infos,
            grouped.keys.toList(),
            combinedInfos,
            LocalOsIntegration.current,
            rememberCoroutineScope(),
        )()
    }
}

/** Shown when no tool has left data folders. */
@Composable
internal fun NoDirectoriesMessage() {
    SecondaryText(LocalI18n.current.tr("No folders are left by uninstalled tools."))
}

/** The path of a leftover folder; a click opens it in the file manager. */
@Composable
internal fun FileManagerTooltipContent(
    directoryInfo: LeftoverIDEDirectoryInfo,
    statisticsManager: StatisticsManager,
    localScope: CoroutineScope,
    osIntegrationManager: OSIntegrationManager,
) {
    val path = directoryInfo.directory.absolutePath
    // A click on the path goes to LogAndOpenConfigDir, which gets the statistics manager, the
    // path, the scope and the OS integration.
    Link(path, LogAndOpenConfigDir(statisticsManager, path, localScope, osIntegrationManager))
}
