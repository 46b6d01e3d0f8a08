/*
 * Persists a single accepted-or-not flag as JSON and exposes it as a plain property backed by a
 * persisted flow.
 */
package com.jetbrains.toolbox

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

interface EndUserAgreementManager {
    var accepted: Boolean
}

/** Keeps whether the end-user agreement was accepted in `agreement.json` of the data folder. */
class EndUserAgreementManagerImpl(dataDir: File) : EndUserAgreementManager, CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    /**
     * javaObjectType gives the boxed Boolean class, so it fits Class<T>. An absent or unreadable
     * file gives false.
     */
    private val state = persistedFlow(File(dataDir, "agreement.json"), Boolean::class.javaObjectType, false)

    override var accepted: Boolean
        get() = state.value
        set(value) {
            // Each assignment is written to agreement.json by the flow's collector.
            state.value = value
        }
}
