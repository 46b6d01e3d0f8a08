package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.datamodel.FreshnessPeriod
import java.time.Instant

/** State of the window that is kept between runs, beside the settings. */
data class Storage(
    val selectedMainPageTab: Tab = Tab.Tools,
    val version: String = "",
    val displayAvailableTools: Boolean = true,
    val displayManuallyInstalledTools: Boolean = true,
    val displayAutomaticallyInstalledTools: Boolean = true,
    val displayProjectLists: Map<String, Boolean> = emptyMap(),
    val toolFreshness: Map<String, Freshness> = emptyMap(),
) {
    /** How fresh the catalogue's tool [applicationType] is, that came in at [launched] (an ISO instant); none without a date. */
    fun getFreshnessPeriodFor(applicationType: String, launched: String): FreshnessPeriod? =
        runCatching { Instant.parse(launched) }.getOrNull()
            ?.let { FreshnessPeriod(it, toolFreshness[applicationType] ?: Freshness.Unseen) }
}
