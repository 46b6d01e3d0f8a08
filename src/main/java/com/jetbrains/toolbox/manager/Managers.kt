package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.SnackbarInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

interface ProjectsManager {
    suspend fun refresh()
}

/** Lists the projects that the installed tools know. */
class ProjectsManagerImpl : ProjectsManager {
    override suspend fun refresh() {}
}

interface ServiceManager : CoroutineScope

/** Keeps the connected team services. */
class ServiceManagerImpl : ServiceManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO
}

interface SnackbarManager {
    suspend fun showSnackbar(info: SnackbarInfo): Boolean?
}
