package com.jetbrains.toolbox

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

interface ApplicationManager : CoroutineScope {
    val state: StateFlow<ModelJson>
    suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason)
    suspend fun checkForUpdates()
    fun askToAcceptLicenseAgreement(onRequest: (ToolAndItem) -> Unit): Subscription<ToolAndItem>
    fun setInstallLocation(path: String)
    suspend fun purgeOldVersions(keepHistory: Boolean)
}

/**
 * Keeps the tools model and publishes it. Tools are installed in the install location, one folder per build
 * (`<installLocation>/<type>/<channel>/<build>`); `tools.json` of [dataDir] records the current build of each channel.
 */
class ApplicationManagerImpl(private val dataDir: File, private val settingsManager: SettingsManager) : ApplicationManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    override val state = MutableStateFlow(ModelJson())

    private val licenseAgreementRequests = Signal<ToolAndItem>()

    override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) {
        state.value = state.value.copy()
    }

    override suspend fun checkForUpdates() = scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)

    override fun askToAcceptLicenseAgreement(onRequest: (ToolAndItem) -> Unit) =
        licenseAgreementRequests.subscribe(onRequest)

    // Settings-screen members
    override fun setInstallLocation(path: String) = settingsManager.updateSettings { it.copy(install_location = path) }

    /** Deletes the builds of each channel other than its current one; when [keepHistory], the channel history's stay. */
    override suspend fun purgeOldVersions(keepHistory: Boolean) = withContext(Dispatchers.IO) {
        val current = currentBuilds(dataDir)
        val kept = if (keepHistory) settingsManager.settings.value.channelHistory - 1 else 0
        val installLocation = File(settingsManager.settings.value.install_location ?: File(dataDir, "apps").path)
        for ((type, channel, folder) in channelFolders(installLocation)) {
            val build = current[type to channel] ?: continue
            folder.listFiles { f -> f.isDirectory && f.name != build }.orEmpty()
                .sortedByDescending { it.lastModified() }.drop(kept).forEach { it.deleteRecursively() }
        }
    }
}
