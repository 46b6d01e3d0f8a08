package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.ActionProgress
import java.time.Duration
import java.time.Instant

/** Identifies an installed tool: its application type and the channel it is installed from. */
data class ApplicationIdAndChannel(val applicationId: String, val channelId: String)

/** A build of a tool as the product feed describes it. */
data class ApplicationManagerModelRemoteFeedItem(
    val applicationType: String,
    val name: String,
    val version: String,
    val build: String,
    val homeUrl: String = "",
    val productOverview: ProductOverview? = null,
    val description: String = "",
    val iconUrl: String = "",
    val released: String = "",
    val expires: String = "",
    val launched: String = "",
    val vendor: Vendor? = null,
    val whatsNew: WhatsNew? = null,
    val supportedLanguages: String? = null,
) {
    val nameAndVersion: String get() = "$name $version"

    companion object {
        fun fromFeedItem(item: RemoteFeedItem) =
            ApplicationManagerModelRemoteFeedItem(item.applicationType, item.name, item.version, item.build, whatsNew = item.whatsNew)
    }
}

/** The maker of a tool. */
data class Vendor(val name: String)

/** A tool that the catalogue offers. */
data class ApplicationManagerModelRemoteEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val installedBuilds: List<String> = emptyList(),
)

/**
 * An installed tool: [defaultUpdate] is the newer build it can be updated to, [skippedUpdate] such a build that the
 * user skipped, [installRollback] the previous build still kept on disk, [downgrade] an older build of the feed.
 * While an action runs on it, [progress] tells how far it is.
 */
data class ApplicationManagerModelLocalEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val channelId: String,
    val settings: ChannelSettings? = null,
    val fullPath: String = "",
    val isDetected: Boolean = false,
    val isInstalled: Boolean = true,
    val progress: ActionProgress? = null,
    val defaultUpdate: RemoteFeedItem? = null,
    val skippedUpdate: RemoteFeedItem? = null,
    val installRollback: RemoteFeedItem? = null,
    val downgrade: RemoteFeedItem? = null,
    val openItems: List<ToolOpenItem> = emptyList(),
    val customItems: Map<String, Any?> = emptyMap(),
    val shouldDisambiguate: Boolean = false,
    val settingsModel: SettingsModel = SettingsModel(),
) {
    /** An expired evaluation licence offers to uninstall the tool; this program holds no licences. */
    val promoteUninstall: Boolean get() = false
    val canBeUninstalled: Boolean get() = !isDetected || fullPath.isNotEmpty()
}

/** A part of an installed tool that can be started by itself. */
data class ToolOpenItem(val feedItem: ApplicationManagerModelRemoteFeedItem, val isPrivate: Boolean = false)

/** Settings of a tool that only some kinds of tools have. */
data class SettingsModel(val resharper: Any? = null)

/** The per-channel settings of an installed tool. */
data class ChannelSettings(
    val enabled: Boolean = true,
    val installAutomatically: Boolean = false,
    val customName: String? = null,
    val installedViaLink: Boolean = false,
    val runAsAdmin: Boolean = false,
    val shellScript: String? = null,
    val filter: ChannelFilter = ChannelFilter(),
)

/** Which builds a channel follows. */
data class ChannelFilter(val quality: Quality = Quality.RELEASE)

enum class Quality { RELEASE, RC, EAP }

/** A build offered for install, as the feed lists it. */
data class RemoteFeedItem(
    val applicationType: String,
    val build: String,
    val version: String,
    val name: String = applicationType,
    val whatsNew: WhatsNew? = null,
)

/** A link of a tool's or a service's overview: its [type] picks the icon. */
data class ApplicationManagerModelAdditionalLink(val type: String, val name: String, val link: String)

/** How far the user has come to know a tool that is new in the catalogue. */
enum class Freshness { Unseen, Revealed, Explored }

/** A tool that came into the catalogue at [launched]: [isFresh] for a while after that, and how far it is known. */
data class FreshnessPeriod(val launched: Instant, val freshness: Freshness) {
    val isFresh: Boolean get() = launched.plus(Duration.ofDays(FRESH_DAYS)).isAfter(Instant.now())

    fun canBeUpgradedTo(next: Freshness) = next > freshness

    companion object {
        const val FRESH_DAYS = 30L
    }
}
