package com.jetbrains.toolbox.accounts

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

interface SpaceAccountProvider {
    fun cancelLogin()
}

/** Signs in to team-service instances. */
class SpaceAccountProviderImpl : SpaceAccountProvider, CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    /** Stops the sign-ins in progress. */
    override fun cancelLogin() = coroutineContext.cancelChildren()
}
