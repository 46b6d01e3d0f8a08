package com.jetbrains.toolbox

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface ApplicationManager : CoroutineScope {
    val state: StateFlow<ModelJson>
    suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason)
    suspend fun checkForUpdates()
    fun askToAcceptLicenseAgreement(onRequest: (ToolAndItem) -> Unit): Subscription<ToolAndItem>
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
}
