package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

interface SettingsManager : CoroutineScope {
    val settings: MutableStateFlow<SelfSettings>
}

/** Keeps [SelfSettings] in `settings.json` of the data folder. */
class SettingsManagerImpl(dataDir: File) : SettingsManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    override val settings: MutableStateFlow<SelfSettings> =
        persistedFlow(File(dataDir, "settings.json"), SelfSettings::class.java, SelfSettings())
}
