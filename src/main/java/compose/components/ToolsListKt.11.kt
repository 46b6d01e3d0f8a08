package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.Vendor
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.valueMatches
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField
import java.util.Locale
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.tinylog.kotlin.Logger

// This file holds one section of the tools list helpers: filtering and
// ranking of feed items, date, version and vendor formatting, and the
// move-selection coroutine.
// Members used here but declared in other sections:
// fun flowFlags(): IntArray?

private var flowFlagArray: IntArray? = null

// Filled when the file is initialized; entries are looked up by index.
private lateinit var stringTable: Array<String>

fun String?.ifNullOrEmpty(fallback: String): String =
    if (isNullOrEmpty()) fallback else this

private fun ApplicationManagerModelLocalEntryModel.matches(
    filter: String
) =
    valueMatches(
        settings?.customName.ifNullOrEmpty(feedItem.name),
        filter
    ) || valueMatches(feedItem.version, filter) || valueMatches(
        feedItem.build,
        filter
    )

private fun ApplicationManagerModelRemoteEntryModel.rankedByMatch(
    filter: String
): Pair<ApplicationManagerModelRemoteEntryModel, Int> {
    if (filter.isEmpty()) {
        Pair(
            this,
            2f.pow(AvailableToolMatchRanks.Default.rank)
        )
    }

    // Each matching criterion adds two to the power of its rank.
    var weight = 0f
    if (filter.equals("", ignoreCase = true) && feedItem.applicationType == stringTable[43]) {
        weight += 2f.pow(AvailableToolMatchRanks.OneLetterLanguage.rank)
    } else if (filter.equals("", ignoreCase = true) && (feedItem.applicationType == stringTable[68] || feedItem.applicationType == stringTable[34])) {
        weight += 2f.pow(AvailableToolMatchRanks.OneLetterLanguage.rank)
    }

    if (valueMatches(feedItem.name, filter)) {
        weight += 2f.pow(AvailableToolMatchRanks.Name.rank)
    }

    if (valueMatches(feedItem.description, filter)) {
        weight += 2f.pow(AvailableToolMatchRanks.Description.rank)
    }

    feedItem.supportedLanguages?.let { languages ->
        if (valueMatches(languages, filter)) {
            weight += 2f.pow(AvailableToolMatchRanks.Language.rank)
        }
    }

    return Pair(this, weight.toInt())
}

private fun formatReleasedDate(date: String, locale: Locale): String {
    return try {
        val time = LocalDateTime.ofInstant(Instant.parse(date), OffsetDateTime.now().offset)
        val formatted =
            if ((time.get(ChronoField.HOUR_OF_DAY) == 0) && (time.get(ChronoField.MINUTE_OF_HOUR) == 0))
                DateTimeFormatter.ofPattern(stringTable[1])
            else
                DateTimeFormatter.ofPattern(stringTable[39])
        formatted.withLocale(locale).localizedBy(locale).format(time)
    } catch (throwable: Throwable) {
        Logger.error(throwable)
        ""
    }
}

private fun getToolVersion(
    feedItem: RemoteFeedItem,
    withBuild: Boolean
) = getToolVersion(
    version = feedItem.version,
    build = if (withBuild) feedItem.build else null
)

private fun getToolVersion(
    feedItem: ApplicationManagerModelRemoteFeedItem,
    withBuild: Boolean
) = getToolVersion(
    version = feedItem.version,
    build = if (withBuild) feedItem.build else null
)

private fun getToolVersion(version: String, build: String? = null): String {
    val flags = flowFlags()
    // Without a build only the version is shown while the flow flags are set.
    val shownBuild = build ?: run {
        if (flags != null) {
            return version
        }
        version
    }
    return "$version${stringTable[52]}$shownBuild"
}

private fun translateVendor(vendor: Vendor?) = vendor?.let {
    i18n.tra(
        stringTable[7],
        stringTable[71] to it.name
    )
}

private fun moveSelectionTo(
    scope: CoroutineScope,
    selectionMutex: Mutex,
    selectedIndex: MutableState<Int>,
    selectedKey: MutableState<ApplicationIdAndChannel?>,
    items: List<ToolItem>,
    delta: Int
) {
    scope.launch {
        selectionMutex.withLock {
            selectedIndex.value = (selectedIndex.value + delta).coerceIn(-1, items.size - 1)
            selectedKey.value = if (selectedIndex.value > -1) {
                items[selectedIndex.value].run {
                    key
                }
            } else {
                null
            }
        }
    }
}
