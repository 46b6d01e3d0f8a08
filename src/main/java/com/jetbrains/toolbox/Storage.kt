package com.jetbrains.toolbox

/** State of the window that is kept between runs, beside the settings. */
data class Storage(
    val selectedMainPageTab: Tab = Tab.Tools,
    val version: String = "",
    val displayAvailableTools: Boolean = true,
    val displayManuallyInstalledTools: Boolean = true,
    val displayAutomaticallyInstalledTools: Boolean = true,
    val displayProjectLists: Map<String, Boolean> = emptyMap(),
)
