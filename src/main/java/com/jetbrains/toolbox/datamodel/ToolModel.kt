/*
 * Holds the immutable model of the tools the application manager shows. It covers feed builds,
 * catalogue entries and installed entries with their updates, settings and running action, plus
 * the licence and freshness state around them. RemoteFeedItem is the bare feed build, and
 * ApplicationManagerModelRemoteFeedItem is the fuller form the UI uses, built from it by
 * fromFeedItem. Channel settings and their filter decide which builds a channel follows. The
 * derived properties are computed on every read, not stored.
 */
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
    /**
     * For example, name Tool and version 3.2 give "Tool 3.2".
     */
    val nameAndVersion: String get() = "$name $version"

    /** The major version, the first part of [version]: a channel can be held to it. */
    val majorVersion: MajorVersion get() = MajorVersion(version.substringBefore('.'))

    companion object {
        // Copies only type, name, version, build and what's new; every other field takes its
        // default.
        fun fromFeedItem(item: RemoteFeedItem) =
            ApplicationManagerModelRemoteFeedItem(item.applicationType, item.name, item.version, item.build, whatsNew = item.whatsNew)
    }
}

/** The maker of a tool. */
data class Vendor(val name: String)

/** A major version of a tool. */
data class MajorVersion(val name: String)

/** A tool that the catalogue offers: its newest build in [feedItem], and every build of the feed in [versions]. */
data class ApplicationManagerModelRemoteEntryModel(
    val feedItem: ApplicationManagerModelRemoteFeedItem,
    val installedBuilds: List<String> = emptyList(),
    val versions: List<RemoteFeedItem> = emptyList(),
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
    val filter: ChannelFilterModel = ChannelFilterModel(),
    val scutState: ScutState = ScutState(),
    /** The evaluation licence has expired: the tool offers to uninstall it. */
    val promoteUninstall: Boolean = false,
) {
    /** The key of the tool in the application manager's per-tool settings. */
    val itemId: String get() = "${feedItem.applicationType}/$channelId"
    /**
     * Shows the path under the user's home with ~ in place of the home: home /h and path
     * /h/tools/x give ~/tools/x, and other paths are shown as they are.
     */
    val displayPath: String get() = System.getProperty("user.home").let { if (fullPath.startsWith(it)) "~" + fullPath.removePrefix(it) else fullPath }
    /**
     * Only a detected tool with no known path cannot be uninstalled.
     */
    val canBeUninstalled: Boolean get() = !isDetected || fullPath.isNotEmpty()

    /** Runs [action] only when the evaluation licence has expired. */
    fun onExpiredAction(action: () -> Unit) {
        if (promoteUninstall) action()
    }
}

/**
 * The tool's desktop shortcut: the desktop entry [file] that starts [launcher]. Its link asks for [desiredState]:
 * to create the entry when there is none, to remove it when there is one.
 */
data class ScutState(val file: java.io.File? = null, val launcher: String = "") {
    /**
     * True when there is no entry file, or it is not a regular file, so the link offers to create
     * it; false when one exists, so it offers removal.
     */
    val desiredState: Boolean get() = file?.isFile != true
}

/** The licence that this program holds for its tools, in [data]. */
data class LicenseState(val data: LocalState = NoLicense)

/**
 * Sealed, so the licence states are exactly the three declared below.
 */
sealed interface LocalState

/** No licence is held. */
object NoLicense : LocalState

/** An evaluation licence that runs until [expirationDate]. */
@OptIn(kotlin.time.ExperimentalTime::class)
data class ActiveEvaluationLicense(val expirationDate: kotlin.time.Instant) : LocalState

/** An evaluation licence that has run out. */
object ExpiredEvaluationLicense : LocalState

/** A part of an installed tool that can be started by itself. */
data class ToolOpenItem(val feedItem: ApplicationManagerModelRemoteFeedItem, val isPrivate: Boolean = false)

/** The folder of the tool's logs, in its data location; tools without a data location have none. */
val ApplicationManagerModelLocalEntryModel.logsDirectory: String?
    get() = settingsModel.intellij?.let { java.io.File(it.dataLocation, "logs").path }

/** Settings of a tool that only some kinds of tools have. */
data class SettingsModel(
    val resharper: Any? = null,
    val intellij: IntelliJModel? = null,
    val shellScripts: ShellScriptsModel? = null,
)

/**
 * The VM options of a tool that has them: [xmx] set by the user (null: the tool's [defaultXmx]), and the folder where
 * the tool keeps its data.
 */
data class IntelliJModel(val xmx: String? = null, val defaultXmx: String = "", val dataLocation: String = "")

/** The shell script that starts a tool, named [shellScriptDefaultName] unless the user names it. */
data class ShellScriptsModel(val shellScriptDefaultName: String? = null)

/** The filter of a channel as its settings show it: the [quality] levels to choose from and the major version hold. */
data class ChannelFilterModel(
    val quality: QualityFilterModel = QualityFilterModel(),
    val majorVersion: MajorVersionFilterModel = MajorVersionFilterModel(),
)

data class QualityFilterModel(val levels: List<QualityLevel> = emptyList())

/** A quality level of a channel: builds of this quality and better are installed when it is [selected]. */
data class QualityLevel(val item: QualityItem, val selected: Boolean, val appQuality: Quality)

data class QualityItem(val name: String, val description: String? = null, val order: Int = 0)

data class MajorVersionFilterModel(val selected: Boolean = false)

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

/** Which builds a channel follows: those of [quality] or better, of [majorVersion] when it is set. */
data class ChannelFilter(val quality: Quality = Quality.RELEASE, val majorVersion: MajorVersion? = null)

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
    /**
     * Checked against the clock on every read: a tool launched 10 days ago is fresh, one launched
     * 31 days ago is not.
     */
    val isFresh: Boolean get() = launched.plus(Duration.ofDays(FRESH_DAYS)).isAfter(Instant.now())

    /**
     * Enum order is Unseen < Revealed < Explored, so freshness only moves forward: from Revealed
     * only Explored is allowed.
     */
    fun canBeUpgradedTo(next: Freshness) = next > freshness

    companion object {
        const val FRESH_DAYS = 30L
    }
}
