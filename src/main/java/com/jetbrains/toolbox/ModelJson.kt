/*
 * Holds the tools model's four entry lists and matches catalogue entries to installed ones.
 * matchLocalEntry searches only local, pairing entries by application type and build, and uses the
 * catalogue entry's own build when none is given. It returns the first match, or null when there
 * is none. ToolAndItem's license defaults to empty.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel

/**
 * The tools model: [local] are installed by this program, [manual] found on disk, [auto] installed through a
 * link, [remote] the catalogue of installable tools.
 */
data class ModelJson(
    val local: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val manual: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val auto: List<ApplicationManagerModelLocalEntryModel> = emptyList(),
    val remote: List<ApplicationManagerModelRemoteEntryModel> = emptyList(),
) {
    /** The installed (or installing) entry of [remote]'s tool in [build], by default its newest build. */
    fun matchLocalEntry(remote: ApplicationManagerModelRemoteEntryModel, build: String? = null) =
        local.firstOrNull { it.feedItem.applicationType == remote.feedItem.applicationType && it.feedItem.build == (build ?: remote.feedItem.build) }
}

/**
 * Two reasons the code distinguishes for a model update.
 */
enum class ModelUpdateReason { USER_REQUEST, CONFIG_CHANGED }

/** A tool and the build of it whose licence agreement (the [license] text, as HTML) the user is asked to accept. */
data class ToolAndItem(val applicationType: String, val build: String, val license: String = "")
