/*
 * Tracks first-run onboarding. The technical-onboarding flag and the ids of the processed
 * informational steps live in two JSON files of the data folder. The registered steps are kept in
 * memory only, so a callout registers its step each time it is shown and saves it once it is
 * processed. Every change goes through update, which rebuilds the processed set, the sorted
 * unprocessed list and the finished flag from the stored ids and the registered steps.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.persistedFlow
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the onboarding state that the views read and the calls that change it.
 */
interface OnboardingManager {
    val technicalOnboardingFinished: StateFlow<Boolean>
    val informationalOnboardingFinished: StateFlow<Boolean>
    val processedInformationalSteps: StateFlow<Set<String>>
    /**
     * The registered steps that are not processed yet, in declaration order.
     */
    val unprocessedInformationalSteps: StateFlow<List<InformationalOnboardingSteps>>
    fun saveProcessedInformationalStep(step: InformationalOnboardingSteps)
    fun registerUnprocessedInformationalStep(step: InformationalOnboardingSteps)
    fun finishTechnicalOnboarding()
    fun reset()
}

/**
 * Keeps the first-run onboarding state in `onboarding.json` of the data folder, and the ids of the processed
 * informational steps in `onboarding-steps.json`.
 */
class OnboardingManagerImpl(dataDir: File) : OnboardingManager, CoroutineScope {
    /**
     * A SupervisorJob keeps the scope alive when one of its coroutines fails.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    /**
     * persistedFlow ties this flow to `onboarding.json`. javaObjectType gives java.lang.Boolean
     * rather than the primitive class, matching the boxed values that a generic flow holds.
     */
    override val technicalOnboardingFinished: MutableStateFlow<Boolean> =
        persistedFlow(File(dataDir, "onboarding.json"), Boolean::class.javaObjectType, false)

    /**
     * The processed step ids as they are stored in `onboarding-steps.json`.
     */
    private val storedSteps: MutableStateFlow<Array<String>> =
        persistedFlow(File(dataDir, "onboarding-steps.json"), Array<String>::class.java, emptyArray())

    /** The steps registered by the callouts shown so far, processed or not. */
    private val registeredSteps = MutableStateFlow<Set<InformationalOnboardingSteps>>(emptySet())

    /**
     * Starts from the stored ids. The unprocessed list starts empty because no step has been
     * registered yet in this run.
     */
    override val processedInformationalSteps = MutableStateFlow(storedSteps.value.toSet())
    override val unprocessedInformationalSteps = MutableStateFlow<List<InformationalOnboardingSteps>>(emptyList())
    /**
     * True only when every declared step's id is already stored. On a first run, with no ids
     * stored, it starts false.
     */
    override val informationalOnboardingFinished = MutableStateFlow(isFinished(processedInformationalSteps.value))

    override fun saveProcessedInformationalStep(step: InformationalOnboardingSteps) {
        // A step that is already processed returns early, so each id is stored only once.
        if (step.id in processedInformationalSteps.value) return
        storedSteps.value = storedSteps.value + step.id
        update()
    }

    /**
     * Registered steps form a set, so registering the same step twice changes nothing. They are
     * not stored, so each run starts with none.
     */
    override fun registerUnprocessedInformationalStep(step: InformationalOnboardingSteps) {
        registeredSteps.value = registeredSteps.value + step
        update()
    }

    override fun finishTechnicalOnboarding() {
        technicalOnboardingFinished.value = true
    }

    /**
     * The registered steps are kept, so callouts already shown in this run come back as
     * unprocessed.
     */
    override fun reset() {
        technicalOnboardingFinished.value = false
        storedSteps.value = emptyArray()
        update()
    }

    /**
     * Synchronized so that concurrent callers never publish a mix of old and new state across the
     * three flows.
     */
    @Synchronized
    private fun update() {
        val processed = storedSteps.value.toSet()
        processedInformationalSteps.value = processed
        // For example, with SpaceConnected and AvailableTools registered and only AvailableTools
        // processed, the list becomes [SpaceConnected]. The sort by ordinal puts the first step of
        // each context first.
        unprocessedInformationalSteps.value = registeredSteps.value.filter { it.id !in processed }.sortedBy { it.ordinal }
        informationalOnboardingFinished.value = isFinished(processed)
    }

    /**
     * Counts every declared step, including steps that were never registered.
     */
    private fun isFinished(processed: Set<String>) = InformationalOnboardingSteps.values().all { it.id in processed }
}
