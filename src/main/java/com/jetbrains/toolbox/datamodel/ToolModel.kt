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
    val whatsNew: WhatsNew? = null,
)

/** A link of a tool's or a service's overview: its [type] picks the icon. */
data class ApplicationManagerModelAdditionalLink(val type: String, val name: String, val link: String)
