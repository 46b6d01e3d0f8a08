package com.jetbrains.toolbox

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The state of this program's own update. */
data class UpdateInfo(
    val updateAvailable: Boolean = false,
    val updateRunning: Boolean = false,
    val version: String = "",
    val build: String = "",
    val current: String = Build.version,
)

interface UpdateManager {
    val status: StateFlow<UpdateInfo>
}

/** Publishes the self-update state. */
class UpdateManagerImpl : UpdateManager {
    override val status = MutableStateFlow(UpdateInfo())
}
