package com.jetbrains.toolbox.datamodel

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
) {
    val nameAndVersion: String get() = "$name $version"

    companion object {
        fun fromFeedItem(item: RemoteFeedItem) =
            ApplicationManagerModelRemoteFeedItem(item.applicationType, item.applicationType, item.version, item.build)
    }
}

/** A tool that the catalogue offers. */
data class ApplicationManagerModelRemoteEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val installedBuilds: List<String> = emptyList(),
)

/** An installed tool. */
data class ApplicationManagerModelLocalEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val channelId: String,
    val settings: ChannelSettings? = null,
    val isDetected: Boolean = false,
    val defaultUpdate: RemoteFeedItem? = null,
)

/** The per-channel settings of an installed tool. */
data class ChannelSettings(
    val enabled: Boolean = true,
    val installAutomatically: Boolean = false,
    val customName: String? = null,
    val installedViaLink: Boolean = false,
    val runAsAdmin: Boolean = false,
    val shellScript: String? = null,
)

/** A build offered for install, as the feed lists it. */
data class RemoteFeedItem(
    val applicationType: String,
    val build: String,
    val version: String,
)

/** What the product feed tells of a tool beside its builds: links to its pages. */
data class ProductOverview(val additionalLinks: List<ApplicationManagerModelAdditionalLink> = emptyList())

/** A link to a page of a tool or of this program; [type] chooses its icon. */
data class ApplicationManagerModelAdditionalLink(val type: String, val name: String, val link: String)
