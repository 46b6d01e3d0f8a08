/*
 * Builds the project list that state publishes. refresh reads the folders each installed tool
 * recorded and the projects of the connected team-service instances, and keeps both in fields.
 * publish merges them with the user's choices from the settings. publish also runs whenever the
 * settings change, so a choice such as hiding a project applies without re-reading any file. Until
 * the first refresh, the cached sources are empty, so only the user's choices are applied to an
 * empty list.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry.ProjectJson
import com.jetbrains.toolbox.datamodel.OpenItem
import com.jetbrains.toolbox.datamodel.ProjectType
import com.jetbrains.toolbox.datamodel.RepoProvider
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.datamodel.VcsInfo
import com.jetbrains.toolbox.toolDataDir
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lists the projects that the installed tools know: a tool records each folder it opens as a line of
 * `recent-projects.txt` in its data folder ([toolDataDir]). The projects of the connected team-service instances
 * come from [serviceManager]. What the user chose for a project (hidden, favourite, the tool that opens it) is kept
 * in the settings; without a choice, a project opens in the first tool that recorded it.
 */
class ProjectsManagerImpl(
    private val dataDir: File,
    private val settingsManager: SettingsManager,
    private val applicationManager: ApplicationManager,
    private val serviceManager: ServiceManagerImpl? = null,
) : ProjectsManager, CoroutineScope {
    /**
     * All work runs on Dispatchers.IO under a SupervisorJob, so one failing coroutine does not
     * cancel the settings collector.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    /**
     * The projects as last published, with the hidden ones removed.
     */
    override val state = MutableStateFlow(emptyList<ApplicationManagerModelProjectEntry>())

    // As last read: the folders that each tool recorded, and the projects of each team-service instance.
    @Volatile
    private var recorded = emptyMap<ApplicationIdAndChannel, List<String>>()
    /**
     * Marked volatile because refresh writes these fields on the IO dispatcher while the settings
     * collector may read them in publish.
     */
    @Volatile
    private var remote = emptyList<Pair<SpaceServiceInstance, ServiceManagerImpl.RemoteProject>>()

    init {
        // Collecting a StateFlow delivers its current value first, so publish runs once right away
        // and then again on every settings change.
        launch { settingsManager.settings.collect { publish() } }
    }

    /**
     * The file reads, and the network calls behind projectsOf, all run on the IO dispatcher.
     */
    override suspend fun refresh() = withContext(Dispatchers.IO) {
        // Reads one file per installed tool. Lines are trimmed and blank lines dropped, and a tool
        // without the file records nothing. If two tools share a key, associate keeps the later
        // one.
        recorded = tools().associate { (key, _) ->
            val file = File(toolDataDir(dataDir, key.applicationId, key.channelId), "recent-projects.txt")
            key to (if (file.isFile) file.readLines().map { it.trim() }.filter { it.isNotEmpty() } else emptyList())
        }
        // Only team instances are asked, and each of their projects is paired with its instance.
        // Without a service manager, there are no remote projects.
        remote = serviceManager?.let { services ->
            services.serviceInstances.value.filterIsInstance<SpaceServiceInstance>()
                .flatMap { instance -> services.projectsOf(instance).map { instance to it } }
        } ?: emptyList()
        publish()
    }

    /** The installed tools, with their keys: those of the install location, then the manually installed ones. */
    private fun tools() = applicationManager.state.value.let { model -> model.local.filter { it.isInstalled } + model.manual }
        .map { ApplicationIdAndChannel(it.feedItem.applicationType, it.channelId) to it }

    /**
     * Synchronized because refresh and the settings collector can both call publish at the same
     * time.
     */
    @Synchronized
    private fun publish() {
        // The user's choices, keyed by the project's fullPath.
        val chosen = settingsManager.settings.value.projects
        val tools = tools()
        // Builds one open item per installed tool, keyed "applicationId/channelId". The channel is
        // added to the title only where the tool must be told apart; for example, a tool named T
        // on channel c becomes "T (c)".
        val openItems = tools.map { (key, tool) ->
            val title = if (tool.shouldDisambiguate) "${tool.feedItem.name} (${key.channelId})" else tool.feedItem.name
            OpenItem("${key.applicationId}/${key.channelId}", title, tool.feedItem.iconUrl, key.applicationId, key.channelId)
        }
        fun entry(project: ProjectJson, recordedBy: ApplicationIdAndChannel?): ApplicationManagerModelProjectEntry {
            // A chosen tool counts only while it is still installed. Otherwise the project falls
            // back to the tool that recorded it. Team projects have no recording tool, so without
            // a valid choice their open item key is null.
            val openWith = chosen[project.fullPath]?.openWith?.takeIf { key -> tools.any { it.first == key } } ?: recordedBy
            return ApplicationManagerModelProjectEntry(
                project.copy(favorite = chosen[project.fullPath]?.favorite == true),
                openItems,
                openItems.firstOrNull { ApplicationIdAndChannel(it.applicationType, it.channelId) == openWith }?.key,
            )
        }
        val home = System.getProperty("user.home")
        // distinctBy keeps the first pair for each path, and tools are ordered with the install
        // location first. A folder recorded by two tools is therefore credited to the first of
        // them.
        val local = tools.flatMap { (key, _) -> recorded[key].orEmpty().map { it to key } }.distinctBy { it.first }.map { (path, key) ->
            val displayPath = if (path.startsWith("$home/")) "~" + path.removePrefix(home) else path
            entry(ProjectJson(ProjectType.Local, name = File(path).name, fullPath = path, displayPath = displayPath), key)
        }
        val space = remote.map { (instance, project) ->
            val vcsInfo = VcsInfo(RepoProvider(instance.domain), project.repository)
            entry(ProjectJson(ProjectType.Space, listOf(vcsInfo), project.name, project.repository), null)
        }
        // Hidden projects are removed last, from local and team projects alike.
        state.value = (local + space).filter { chosen[it.project.fullPath]?.hidden != true }
    }
}
