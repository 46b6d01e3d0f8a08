package com.jetbrains.toolbox

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.tinylog.kotlin.Logger

interface ApplicationManager : CoroutineScope {
    val state: StateFlow<ModelJson>
    suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason)
    suspend fun checkForUpdates()
    fun askToAcceptLicenseAgreement(onRequest: (ToolAndItem) -> Unit): Subscription<ToolAndItem>

    // Asked for by the licence agreement and install proposal screens.
    /** Asks the user to accept the licence of [toolAndItem]; whether they accept it. */
    suspend fun requestLicenseAgreement(toolAndItem: ToolAndItem): Boolean
    fun answerLicenseAgreement(toolAndItem: ToolAndItem, accepted: Boolean)
    suspend fun installApplication(applicationType: String, build: String)
}

/** Keeps the tools model and publishes it. */
class ApplicationManagerImpl : ApplicationManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    override val state = MutableStateFlow(ModelJson())

    private val licenseAgreementRequests = Signal<ToolAndItem>()

    override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) {
        state.value = state.value.copy()
    }

    override suspend fun checkForUpdates() = scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)

    override fun askToAcceptLicenseAgreement(onRequest: (ToolAndItem) -> Unit) =
        licenseAgreementRequests.subscribe(onRequest)

    // Licence requests wait here for the answer given on Screen.LicenseAgreement.
    private val pendingLicenseAgreements = ConcurrentHashMap<ToolAndItem, CompletableDeferred<Boolean>>()

    override suspend fun requestLicenseAgreement(toolAndItem: ToolAndItem): Boolean {
        val answer = pendingLicenseAgreements.computeIfAbsent(toolAndItem) { CompletableDeferred() }
        licenseAgreementRequests.fire(toolAndItem)
        return try {
            answer.await()
        } finally {
            pendingLicenseAgreements.remove(toolAndItem, answer)
        }
    }

    override fun answerLicenseAgreement(toolAndItem: ToolAndItem, accepted: Boolean) {
        pendingLicenseAgreements[toolAndItem]?.complete(accepted)
    }

    /** Installing needs the product feed and its downloads, which are not joined to this manager yet. */
    override suspend fun installApplication(applicationType: String, build: String) {
        Logger.warn("Can't install $applicationType $build: no product feed is joined yet")
    }
}
