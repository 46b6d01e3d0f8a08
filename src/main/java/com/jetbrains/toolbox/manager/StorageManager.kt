/*
 * Holds the app's Storage in a state flow that persistedFlow ties to a JSON file, and adds a
 * helper that only ever upgrades a tool's freshness in it.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.persistedFlow
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

interface StorageManager {
    val storage: MutableStateFlow<Storage>
}

/** Keeps [Storage] in `storage.json` of the data folder. */
class StorageManagerImpl(dataDir: File) : StorageManager, CoroutineScope {
    /**
     * Under a SupervisorJob, a failing child coroutine does not cancel the scope or its other
     * children.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    /**
     * Storage() is passed to persistedFlow along with the file and the class to read.
     */
    override val storage: MutableStateFlow<Storage> =
        persistedFlow(File(dataDir, "storage.json"), Storage::class.java, Storage())
}

/** Moves the freshness of the catalogue's tool [applicationType] on to [freshness], never back. */
fun StorageManager.setToolFreshness(applicationType: String, launched: String, freshness: Freshness) {
    // update retries the lambda when another writer changes the value between its read and its
    // write, so the lambda must have no side effects.
    storage.update { storage ->
        val period = storage.getFreshnessPeriodFor(applicationType, launched)
        // With no period for the tool, or with an upgrade refused, the same Storage is returned,
        // and the state flow emits nothing for an equal value.
        if (period?.canBeUpgradedTo(freshness) == true) {
            // Adding the pair to the map replaces any earlier freshness stored for this
            // applicationType.
            storage.copy(toolFreshness = storage.toolFreshness + (applicationType to freshness))
        } else storage
    }
}
