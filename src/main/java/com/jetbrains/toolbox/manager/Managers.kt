/*
 * Declares the manager interfaces for projects, team services and snackbars. Each one exposes its
 * state as StateFlows and does its work in suspending calls.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceConfig
import com.jetbrains.toolbox.datamodel.ServiceInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Publishes the project list; the list changes only when refresh or the manager itself publishes.
 */
interface ProjectsManager {
    val state: StateFlow<List<ApplicationManagerModelProjectEntry>>

    /**
     * Re-reads the sources of the project list and publishes the result to state.
     */
    suspend fun refresh()
}

/** The team services and their connected instances. */
interface ServiceManager : CoroutineScope {
    /**
     * A fixed list of the services this manager offers.
     */
    val services: List<Service<ServiceInstance>>
    /**
     * The instances of all services together, in one list.
     */
    val serviceInstances: StateFlow<List<ServiceInstance>>

    /**
     * Returns null when no service has the given id.
     */
    fun getService(id: String): Service<ServiceInstance>?

    /** Connects an instance of the service [serviceId] as [config] says; throws InvalidUrlException for a bad address. */
    suspend fun connect(serviceId: String, config: ServiceConfig)

    /**
     * In ServiceManagerImpl, an unknown instance id is ignored.
     */
    suspend fun disconnect(instanceId: String)
}

/**
 * Shows snackbars. The call suspends until the snackbar is done with.
 */
interface SnackbarManager {
    suspend fun showSnackbar(info: SnackbarInfo): Boolean?
}
