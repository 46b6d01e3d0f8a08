package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.persistedFlow
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface OnboardingManager {
    val technicalOnboardingFinished: StateFlow<Boolean>
}

/** Keeps the first-run onboarding state in `onboarding.json` of the data folder. */
class OnboardingManagerImpl(dataDir: File) : OnboardingManager, CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    override val technicalOnboardingFinished: MutableStateFlow<Boolean> =
        persistedFlow(File(dataDir, "onboarding.json"), Boolean::class.javaObjectType, false)
}
