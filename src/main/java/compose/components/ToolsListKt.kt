/*
 * Builds the tool list screen from a ModelJson: installed tools with keyboard selection and
 * reordering, separate manual and automatic sections, and not-yet-installed tools ranked against
 * the filter. ToolsList filters the model, wraps each installed entry in a keyed ToolItem carrying
 * its launch callbacks, and works out section visibility. It registers shortcuts that change
 * selectedIndex and selectedKey together under one Mutex, then hands everything to
 * ToolsListSections inside a ScrollableColumn. That column publishes its viewport size and scroll
 * state through composition locals, which Tool reads to scroll a newly selected row into view.
 * Labels, menu values and date patterns are read by index from string tables filled once on first
 * use.
 */
package compose.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ActiveEvaluationLicense
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.datamodel.LocalState
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.datamodel.Vendor
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.valueMatches
import components.layout.ScrollableColumn
import compose.components.decorations.SecondaryText
import compose.components.decorations.rememberResettableState
import compose.components.layout.ItemMenu
import compose.components.layout.ItemSize
import compose.components.layout.ItemTitle
import compose.components.layout.LargeItem
import compose.components.layout.SmallItem
import compose.jewel.HotkeyEffect
import compose.jewel.TooltipArea
import compose.navigation.dragDown
import compose.navigation.dragUp
import compose.navigation.updateSelectedTool
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField
import java.util.Locale
import jewel.Button
import jewel.DropdownItem
import jewel.ImageFromDataUrl
import jewel.unit
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import navigation.LocalNavigator
import org.jsoup.Jsoup
import org.tinylog.kotlin.Logger
import unnamed.DisposableShortcutSubscription

private var keyBuffer: IntArray? = null

/**
 * Filled once when the file's properties initialize. Every index used below, from menu values to
 * date patterns, must stay within its 87 slots.
 */
private val stringTable = decodeStringTable()


/**
 * Milliseconds an opening flag stays true after a launch before rememberResettableState resets it.
 * Installed rows, manually installed rows and child rows all use it.
 */
internal const val openingStateDuration = 3000L

// Unpacks the length-prefixed encoded blocks into the string table, switching to a second
// encoded source once the first one is exhausted.
private fun decodeStringTable(): Array<String> {
    // Each decoded block is written to out[index++], so more blocks than slots would throw
    // ArrayIndexOutOfBoundsException. Slots that no block reaches keep their initial value.
    val out = Array(87) { "" }
    val keyState = IntArray(3)
    var index = 0
    var encoded = ""
    var encodedLength = encoded.length
    // The first block's length is given here as a char code. Each later length is read from the
    // single character that follows the previous block.
    var chunkLength = '\u0018'.code
    // Starts at -1 because every block read first steps past its length character. With a length
    // of 3, the first block is [0, 3), the next length character sits at 3, and the next block
    // starts at 4.
    var pos = -1

    // A pass of this loop starts a new block of the current source. continue@outer returns here
    // while that source still has data after the length character.
    outer@ while (encodedLength > 0) {
        var mode = 1
        pos++
        var chunk = encoded.substring(pos, pos + chunkLength)
        var phase = -1
        // Handles the change of source: phase -1 means the first source is being read. phase 0
        // means the second, whose end leaves both loops through break@outer.
        while (true) {
            val decoded = ""
            if (phase == 0) {
                out[index++] = decoded
                pos += chunkLength
                if (pos >= encodedLength) {
                    break@outer
                }
                chunkLength = encoded[pos].code
            } else {
                out[index++] = decoded
                pos += chunkLength
                if (pos < encodedLength) {
                    chunkLength = encoded[pos].code
                    continue@outer
                }
                // When the first source runs out, the reader switches to the second one. It gets
                // its own first block length, and the cursor is reset so the next read starts at
                // that source's index 0.
                encoded = ""
                encodedLength = encoded.length
                chunkLength = 'J'.code
                pos = -1
            }
            mode = 37
            pos++
            chunk = encoded.substring(pos, pos + chunkLength)
            // Marks the second source, so reaching its end takes the break path instead of
            // switching again.
            phase = 0
        }
    }

    return out
}

/**
 * Shows the whole list, or only NoToolsMessage when the filter leaves every group empty. An empty
 * filter counts as unfiltered. The launch and install callbacks are forwarded to the rows so the
 * caller learns when a tool starts and finishes launching.
 */
@Composable
fun ToolsList(
    model: ModelJson,
    filter: String = "",
    scrollState: ScrollState = rememberScrollState(),
    onToolLaunching: () -> Unit = {},
    onToolLaunched: () -> Unit = {},
    onToolInstalling: () -> Unit = {},
) {
    val applicationManager = LocalApplicationManager.current
    val onboardingManager = LocalOnboardingManager.current
    val statisticsManager = LocalStatisticsManager.current
    val storageManager = LocalStorageManager.current
    // Raw pixel sizes are divided by density.toInt(), which truncates. At density 1.5 the divisor
    // is 1; at 2.0 a 1200 px high viewport becomes 600.
    val density = LocalDensity.current.density
    val i18n = LocalI18n.current

    val informationalOnboardingFinished by onboardingManager.informationalOnboardingFinished.collectAsState()
    // Used only to choose the single row that may show onboarding. Once it is set, it is kept
    // across recompositions, so the first pick sticks.
    var selectedTool by remember { mutableStateOf<ApplicationManagerModelLocalEntryModel?>(null) }
    var size by remember { mutableStateOf(IntSize.Zero) }
    // Kept as a state object so ToolsListSections can read and set the same value. A value of -1
    // means no installed tool is selected.
    val selectedIndexState = remember { mutableStateOf(-1) }
    var selectedIndex by selectedIndexState

    // Remembers the selection by tool identity. When the list length changes, the index can then
    // be found again from this key.
    var selectedKey by remember { mutableStateOf<ApplicationIdAndChannel?>(null) }
    // Shortcut handlers run as separate coroutines. The lock makes each read-modify-write of index
    // and key atomic with respect to the others.
    val selectionMutex: Mutex = remember { Mutex() }
    val scope: CoroutineScope = rememberCoroutineScope()

    // Any non-empty filter turns off dragging and both drag shortcuts, and makes section
    // visibility follow whether each group has matches.
    val listIsFiltered = filter.isNotEmpty()

    // While informational onboarding is unfinished, the first installed local entry is chosen. If
    // none is installed, the choice is retried on every recomposition.
    if (!informationalOnboardingFinished && selectedTool == null) {
        selectedTool = model.local.firstOrNull { it.isInstalled }
    }

    // Each matching local entry becomes the value of its ToolItem call. The shortcuts below use
    // that value's key to find rows and its keyboardLaunch to start tools.
    val installedTools = model.local.filter { it.matches(filter) }.map { entry ->
        val selectedType = selectedTool?.feedItem?.applicationType
        // Onboarding stays suppressed for every tool except the selected one
        val suppressOnboarding =
            selectedType != entry.feedItem.applicationType || selectedTool?.channelId != entry.channelId
        // Application type plus channel, so two channels of the same application are separate rows
        // with separate state.
        val toolKey = ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)
        // Ties the remembered opening flag to the tool rather than to its position. Reordering or
        // filtering then does not move a running 3-second flag onto another row.
        key(toolKey) {
            // One flag serves both the keyboard launch and the click launch, so either starts the
            // same 3-second opening display.
            var openingState by rememberResettableState(false, openingStateDuration)
            ToolItem(
                key = toolKey,
                keyboardLaunch = {
                    openingState = true
                    onToolLaunching()
                    openTool(
                        applicationManager,
                        statisticsManager,
                        entry,
                        FusEnums.UIGenerator.KEYBOARD,
                        FusEnums.ToolType.INSTALLED,
                        onLaunch = { onToolLaunched() })
                },
                content = { isSelected, onUninstall ->
                    val isAvailable = model.remote.any { remote -> remote.feedItem.applicationType == entry.feedItem.applicationType }
                    InstalledTool(
                        entry,
                        !listIsFiltered,
                        isSelected,
                        isAvailable,
                        openingState,
                        suppressOnboarding,
                        if (entry.settingsModel.resharper != null) {
                            null
                        } else ({
                            openingState = true
                            onToolLaunching()
                            openTool(
                                applicationManager,
                                statisticsManager,
                                entry,
                                FusEnums.UIGenerator.KEYBOARD,
                                FusEnums.ToolType.INSTALLED,
                                onLaunch = { onToolLaunched() })
                        }),
                        onUninstall
                    )
                    entry.openItems.filter { it.isPrivate.not() }.forEach { subItem: ToolOpenItem ->
                        ChildTool(subItem, {
                            // Only non-private open items get a child row. Launching one passes it
                            // as openItem and leaves the parent's opening flag alone, because
                            // ChildTool keeps its own flag.
                            onToolLaunching()
                            openTool(
                                applicationManager,
                                statisticsManager,
                                entry,
                                FusEnums.UIGenerator.KEYBOARD,
                                FusEnums.ToolType.INSTALLED,
                                openItem = subItem,
                                onLaunch = { onToolLaunched() })
                        })
                    }
                })
        }
    }

    // Both groups use the same matches test as installed tools, so one filter narrows every
    // section alike.
    val manuallyInstalledTools = model.manual.filter { it.matches(filter) }
    val automaticallyInstalledTools = model.auto.filter { it.matches(filter) }

    // Compares by application type only. A tool installed in any channel is therefore not offered
    // again for install in another channel.
    val alreadyInstalledTools = model.local.map { it.feedItem.applicationType }.toSet()
    val readyToInstallTools = model.remote.filterNot { alreadyInstalledTools.contains(it.feedItem.applicationType) }

    // When filtered, each candidate is paired with a weight, and zero-weight candidates are
    // dropped. The rest are sorted by weight, highest first; the sort is stable, so equal weights
    // keep feed order.
    val availableTools = if (listIsFiltered) {
        readyToInstallTools.map {
            it.rankedByMatch(filter)
        }.filter {
            it.second > 0
        }.sortedByDescending { it.second }
            .map { it.first }
    } else {
        readyToInstallTools
    }

    // Whether any tool that is not installed yet is fresh and still unseen
    val storage = storageManager.storage.collectAsState()
    // Checked over all installable tools, not the filtered list, so typing a filter does not
    // change this indicator. A tool counts only with no installed builds, a fresh period, and
    // Unseen freshness.
    val anyUnseenFreshTools = readyToInstallTools.any {
        val freshnessPeriod = storage.value.getFreshnessPeriodFor(it.feedItem.applicationType, it.feedItem.launched)
        it.installedBuilds.isEmpty() && freshnessPeriod?.isFresh == true && freshnessPeriod.freshness == Freshness.Unseen
    }

    // Null when unfiltered, leaving the section to decide. Otherwise it is true exactly when the
    // group has matches. Keying remember on filter and size resets any toggle whenever the filter
    // text or match count changes, for example from "a" to "ab".
    val enforcedManualToolsVisibility = remember(filter, manuallyInstalledTools.size) {
        mutableStateOf(if (!listIsFiltered) null else manuallyInstalledTools.isNotEmpty())
    }
    val enforcedAutoToolsVisibility = remember(filter, automaticallyInstalledTools.size) {
        mutableStateOf(if (!listIsFiltered) null else automaticallyInstalledTools.isNotEmpty())
    }
    val enforcedAvailableToolsVisibility = remember(filter, availableTools.size) {
        mutableStateOf(if (!listIsFiltered) null else availableTools.isNotEmpty())
    }

    // Returning here also skips the selection effect and the shortcut subscription below, so no
    // list shortcuts exist while nothing is shown.
    if (installedTools.isEmpty() && manuallyInstalledTools.isEmpty() && automaticallyInstalledTools.isEmpty() && availableTools.isEmpty()) {
        NoToolsMessage()
        return
    }

    // Re-runs only when the count changes, for example after filtering, install or uninstall, and
    // then finds the selected key's new position. If the key is gone, the index becomes -1 and the
    // key is cleared. Reorders that keep the count do not trigger it.
    LaunchedEffect(installedTools.size) {
        selectionMutex.withLock {
            val index = installedTools.indexOfFirst { it.key == selectedKey }
            selectedIndex = index

            if (selectedIndex == -1) {
                selectedKey = null
            }
        }
    }

    // Row step for PageUp and PageDown.
    val pageSize = 9
    // Handlers close over this composition's installedTools, selectedIndex and listIsFiltered, and
    // act on that snapshot when they run.
    DisposableShortcutSubscription(installedTools) {
        // Moves the selected tool one place down through applicationManager.moveTool and moves the
        // selection with it. Nothing happens while filtered, with nothing selected, or on the last
        // row.
        addShortcut(dragDown) {
            if (listIsFiltered) return@addShortcut
            scope.launch {
                selectionMutex.withLock {
                    val tool = installedTools.getOrNull(selectedIndex) ?: return@withLock
                    // Checked after getOrNull, so an index of -1 has already returned before this
                    // bound is reached.
                    if (selectedIndex >= installedTools.lastIndex) return@withLock
                    applicationManager.moveTool(tool.key, 1)
                    selectedIndex += 1
                    selectedKey = tool.key
                }
            }
        }
        addShortcut(dragUp) {
            if (listIsFiltered) return@addShortcut
            scope.launch {
                selectionMutex.withLock {
                    val tool = installedTools.getOrNull(selectedIndex) ?: return@withLock
                    if (selectedIndex <= 0) return@withLock
                    applicationManager.moveTool(tool.key, -1)
                    selectedIndex -= 1
                    selectedKey = tool.key
                }
            }
        }

        // Home and End ignore the current index, so they work even when nothing is selected.
        addShortcut(Key.Home) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = 0
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }
        addShortcut(Key.MoveEnd) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = installedTools.lastIndex
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }
        // Clamped at 0. Index 12 goes to 3 and index 4 goes to 0; from -1 it also lands on 0.
        addShortcut(Key.PageUp) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = (selectedIndex - pageSize).coerceAtLeast(0)
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }
        // Clamped at the last index. With 8 tools, index 5 plus 9 gives 14, which becomes 7; from
        // -1 it lands on 8, capped to 7.
        addShortcut(Key.PageDown) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = (selectedIndex + pageSize).coerceAtMost(installedTools.lastIndex)
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }
        // From -1 the first press selects row 0.
        addShortcut(Key.DirectionDown) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = (selectedIndex + 1).coerceAtMost(installedTools.lastIndex)
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }
        // From -1, -2 is clamped to 0, so Up also selects the first row when nothing was selected.
        addShortcut(Key.DirectionUp) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }

        // Runs the launch that the selected ToolItem carries. With no selection, getOrNull yields
        // null and nothing launches.
        addShortcut(Key.Enter) {
            scope.launch {
                selectionMutex.withLock {
                    installedTools.getOrNull(selectedIndex)?.keyboardLaunch?.invoke()
                }
            }
        }
    }

    // The holder is passed down so rows can open the dialog by setting an uninstall info. Both
    // callbacks given to the dialog reset it to null, which closes it.
    val uninstallingToolStateHolder = remember { mutableStateOf<ToolUninstallInfo?>(null) }
    var uninstallingToolState by uninstallingToolStateHolder
    UninstallToolDialog(
        uninstallingToolState,
        { uninstallingToolState = null },
        { uninstallingToolState = null }
    )

    // Records the viewport size on every layout pass, in the density-divided units described
    // above.
    ScrollableColumn(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { coordinates ->
                size = coordinates.size / density.toInt()
            },
        scrollState = scrollState
    ) {
        // Every Tool composed inside reads these two locals to scroll itself into view when
        // selected.
        CompositionLocalProvider(
            LocalViewportSize provides size,
            LocalViewportScrollState provides scrollState
        ) {
            // Arguments are positional, so their order must match ToolsListSections' parameter
            // order exactly.
            ToolsListSections(
                installedTools, manuallyInstalledTools, automaticallyInstalledTools, availableTools, i18n,
                enforcedAvailableToolsVisibility, storage, filter, model, applicationManager, statisticsManager,
                uninstallingToolStateHolder, selectedIndexState, enforcedManualToolsVisibility, scope, storageManager,
                onToolLaunching, onToolLaunched, enforcedAutoToolsVisibility, readyToInstallTools, anyUnseenFreshTools,
                onToolInstalling,
            )
        }
    }
}

/**
 * Fixed vertical gap placed between tool groups.
 */
@Composable
internal fun ToolsGroupSpacer() {
    Spacer(Modifier.height(4.5.unit))
}

/**
 * IntSize.Zero when no provider is present, which makes the half-height term in Tool's scroll
 * target zero.
 */
internal val LocalViewportSize = compositionLocalOf { IntSize.Zero }
/**
 * Outside a provider each read gets a standalone ScrollState, so Tool's auto-scroll then moves
 * nothing on screen.
 */
private val LocalViewportScrollState = compositionLocalOf { ScrollState(0) }


/**
 * Wraps LargeItem with a title row, an optional new label, a drag handle slot and the action and
 * description slots. It also scrolls the shared viewport when the row becomes selected.
 */
@Composable
fun Tool(
    title: String,
    modifier: Modifier = Modifier,
    icon: (@Composable (Dp) -> Unit)? = null,
    titleDescription: String? = null,
    isNew: Boolean = false,
    selected: Boolean = false,
    draggable: Boolean = false,
    onClick: (() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
) {
    val viewportSize = LocalViewportSize.current
    val viewportScrollState = LocalViewportScrollState.current
    val density = LocalDensity.current.density
    var y by remember { mutableStateOf(0f) }
    // Top of the row in its parent, in pixels, captured on each layout and read by the scroll
    // effect below.
    var positionInList by remember { mutableStateOf(0) }
    var height by remember { mutableStateOf(0) }

    LargeItem(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ItemTitle(title, titleDescription)
                if (isNew) {
                    Spacer(modifier = Modifier.width(1.unit))
                    NewLabel()
                }
            }
        },
        modifier = modifier
            .offset(y = Dp(y / density))
            .onGloballyPositioned { coordinates ->
                positionInList = coordinates.positionInParent().y.roundToInt()
                height = (coordinates.size / density.toInt()).height
            }
            .testTag(title),
        onClick = onClick,
        selected = selected,
        icon = icon,
        // Only a selected, draggable tool gets this slot filled
        dragHandle = if (draggable && selected) {
            {
            }
        } else null,
        actions = action,
        description = description,
    )

    // Scrolls the viewport so that the selected tool comes into view
    LaunchedEffect(selected) {
        // The effect is keyed on selected, so it runs only when selection changes. With a viewport
        // height of 600, a position of 1000 and a row height of 40, the target is 1000 - 300 - 100
        // = 600. A row above 300 scrolls to 0.
        if (selected) {
            val viewportHeight = viewportSize.height
            viewportScrollState.animateScrollTo(
                if (positionInList < viewportHeight / 2) 0
                else positionInList - viewportHeight / 2 - (height * 2.5).roundToInt()
            )
        }
    }
}

// The update tooltip's strings are kept encoded and decoded on first use.
private val updateTooltipStrings: Array<String?> by lazy {
    // Two slots. Each block fills the next slot, and blocks are separated by a length character as
    // in the file-level table.
    val strings = Array<String?>(2) { "" }
    var count = 0
    val packed = ""
    val length = packed.length
    var chunkLength = 2
    var index = -1
    while (length > 0) {
        index++
        strings[count++] = decodeString(10, prepareChars(packed.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= length) {
            break
        }
        // The character right after a block gives the next block's length. The cursor then sits on
        // it, and the next pass steps past it.
        chunkLength = packed[index].code
    }
    strings
}

/**
 * Only a block of length one has its first character XORed once more before decoding. Longer
 * blocks pass through unchanged.
 */
private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 9).toChar()
    }
    return chars
}

/**
 * XORs every character with key XOR a mask chosen by index mod 7, so the masks repeat every seven
 * characters. intern() returns the canonical shared instance of the result.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 92
            1 -> 57
            2 -> 97
            3 -> 120
            4 -> 62
            5 -> 33
            else -> 9
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * Row for an installed entry. The title is the custom name or, failing that, the feed name, with
 * the vendor as subtitle. The action slot holds an update link and the tool menu.
 */
@Composable
fun InstalledTool(
    model: ApplicationManagerModelLocalEntryModel,
    draggable: Boolean,
    selected: Boolean,
    available: Boolean,
    opening: Boolean,
    suppressOnboarding: Boolean,
    onClick: (() -> Unit)?,
    onUninstalling: (ToolUninstallInfo) -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current

    val progress = model.progress
    val defaultUpdate = model.defaultUpdate
    val settings = model.settings
    // A null or empty custom name both fall back to the feed item's name.
    val name = settings?.customName.ifNullOrEmpty(model.feedItem.name)
    val vendorName = translateVendor(model.feedItem.vendor)

    Tool(
        name,
        model.feedItem.iconUrl,
        Modifier,
        vendorName,
        false,
        selected,
        draggable,
        onClick,
        {
            ToolDescription(model, opening)
        },
    ) {
        // Offer the update only when one is available and no action is in progress.
        if (defaultUpdate != null && progress == null) {
            // The same update call serves the hotkey and the clickable label.
            val updateApplication: () -> Unit = { applicationManager.update(model) }

            // The hotkey is registered only by the selected row, so the shortcut updates that one
            // tool.
            if (selected) {
                HotkeyEffect(updateSelectedTool, updateApplication)
            }

            // The tooltip shows this text as built, while the clickable label passes it through
            // i18n.tr first.
            val updateText = defaultUpdate.version + updateTooltipStrings[0] + defaultUpdate.build
            TooltipArea(
                tooltip = {
                    BasicText(updateText)
                },
            ) {
                Box(Modifier.clickable(onClick = updateApplication)) {
                    BasicText(i18n.tr(updateText))
                }
            }
        }
        // Shown whatever the progress state; individual menu entries handle their own enabling.
        InstalledToolMenu(
            model,
            available,
            suppressOnboarding,
            onUninstalling
        )
    }
}

// The strings of the manually installed tools' rows; their data is not in this source.
private val strings: Array<String> = Array(80) { "" }

/**
 * Chooses what a manually installed row shows under its title. Options without a branch in that
 * description render nothing.
 */
private enum class ToolDescriptionOptions {
    ShowShortDescription,
    ShowPromotion,
    ShowExpiringPromotion,
}

/**
 * Row for a manually installed entry. A click sets the opening flag and calls onLaunch. The action
 * slot shows an update or an uninstall-promotion button while idle, and a menu only when the tool
 * is installed.
 */
@Composable
fun ManuallyInstalledTool(
    entry: ApplicationManagerModelLocalEntryModel,
    onUninstalling: (toolUninstallInfo: ToolUninstallInfo) -> Unit,
    onLaunch: () -> Unit,
) {
    val applicationManager = LocalApplicationManager.current
    val osIntegration = LocalOsIntegration.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val toolName = entry.feedItem.name
    val progress = entry.progress
    val defaultUpdate = entry.defaultUpdate
    val isInstalled = entry.isInstalled
    val promoteUninstall = entry.promoteUninstall
    val canBeUninstalled = entry.canBeUninstalled

    var openingState by rememberResettableState(false, openingStateDuration)
    Tool(title = toolName,
        iconUrl = entry.feedItem.iconUrl,
        titleDescription = translateVendor(entry.feedItem.vendor),
        onClick = { openingState = true; onLaunch() },
        description = { ManuallyInstalledToolDescription(entry, openingState) },
        action = {
            if (progress == null) {
                // An available update takes precedence over uninstall promotion. Both buttons are
                // hidden while any action is in progress.
                if (defaultUpdate != null) {
                    TooltipArea("${defaultUpdate.version}${strings[6]}${defaultUpdate.build}") {
                        Button(
                            i18n.tr(strings[4]),
                            onClick = { applicationManager.update(entry) }
                        )
                    }
                } else if (promoteUninstall) {
                    // The uninstall request goes through entry.onExpiredAction, which receives a
                    // callback reporting the tool's name, type and channel as a ToolUninstallInfo.
                    Button(
                        i18n.tr(strings[10]),
                        onClick = {
                            entry.onExpiredAction {
                                onUninstalling(
                                    ToolUninstallInfo(
                                        entry.feedItem.name,
                                        entry.feedItem.applicationType,
                                        entry.channelId
                                    )
                                )
                            }
                        },
                        modifier = Modifier.padding(end = 0.5.unit),
                        enabled = true,
                    )
                }
            }

            if (isInstalled) {
                val menuItems = ArrayList<DropdownItem<String>>()

                // Builds one info sentence and appends an update note and an uninstall note, each
                // after a space, when those cases apply.
                var toolInfoText = i18n.tra(strings[7], strings[18] to toolName)
                if (defaultUpdate != null) {
                    toolInfoText = toolInfoText + " " + i18n.tra(strings[8], strings[1] to strings[19])
                }
                if (promoteUninstall) {
                    toolInfoText = toolInfoText + " " + i18n.tra(strings[2], strings[0] to strings[13])
                }

                // A disabled, empty-valued first entry that only displays the info text.
                menuItems += DropdownItem(
                    "",
                    enabled = false,
                    content = { Text(toolInfoText) }
                )

                menuItems += DropdownItem.delimiter

                // Offered only when uninstall is not being promoted, and disabled while an action
                // runs.
                if (!promoteUninstall && defaultUpdate != null) {
                    menuItems += DropdownItem(
                        title = i18n.tr(strings[4]),
                        value = strings[20],
                        enabled = progress == null,
                    )
                }

                // Label includes the platform file manager name from osIntegration.
                menuItems += DropdownItem(
                    i18n.tra(strings[3], strings[11] to osIntegration.fileManagerName),
                    strings[17]
                )

                // The uninstall entry uses the same string as value and label key. It is omitted
                // while the promotion button already offers uninstalling.
                if (canBeUninstalled) {
                    if (!promoteUninstall) {
                        menuItems += DropdownItem(
                            strings[14],
                            enabled = progress == null,
                            content = { Text(i18n.tr(strings[14])) }
                        )
                    }
                } else {
                    // Tools that can't be uninstalled get an explanatory entry instead
                    menuItems += DropdownItem.delimiter

                    // A disabled, empty-valued entry explaining why the tool cannot be removed,
                    // naming the tool.
                    menuItems += DropdownItem(
                        i18n.tra(strings[21], strings[0] to strings[13], strings[9] to toolName),
                        "",
                        false
                    )
                }

                // Opening and closing the menu are reported to statistics. Selections go to
                // ManuallyInstalledToolMenuHandler, which receives the managers and entry it
                // needs.
                ItemMenu(
                    title = i18n.tr(strings[15]),
                    items = menuItems.toList(),
                    onOpen = ManuallyInstalledToolReportOpened(statisticsManager),
                    onClose = ManuallyInstalledToolReportClosed(statisticsManager),
                    onSelect = ManuallyInstalledToolMenuHandler(applicationManager, onUninstalling, entry, statisticsManager, osIntegration),
                )
            }
        }
    )
}

/**
 * While the opening flag is true the promotion is shown, and otherwise the short description.
 * Crossfade blends between them when the flag flips.
 */
@Composable
private fun ManuallyInstalledToolDescription(tool: ApplicationManagerModelLocalEntryModel, showPromotion: Boolean)
        = Description(if (showPromotion) ToolDescriptionOptions.ShowPromotion else ToolDescriptionOptions.ShowShortDescription) {
    when (it) {
        ToolDescriptionOptions.ShowShortDescription -> {
            val description = tool.feedItem.description
            // The feed description is HTML. Jsoup.parse(...).text() keeps only its text, which is
            // then trimmed and shown on one ellipsized line.
            val plainDescription = Jsoup.parse(description).text().trim()
            Row(modifier = Modifier.height(24.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = AnnotatedString(
                        plainDescription,
                        localHyperlinks.current,
                    ),
                    softWrap = false,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        ToolDescriptionOptions.ShowPromotion -> {
            Spacer(Modifier.height(20.dp))

            Box(
                modifier = Modifier.padding(bottom = 50.dp)
            ) {
                val appManager = LocalApplicationManager.current
                val license = appManager.localState.value.data
                // Keyed on the license object, so a new license state recomputes the count
                // immediately.
                val remainingDays = remember(license) {
                    mutableStateOf(getLicenseRemainingDays(license))
                }

                // Keyed on the state object, which stays the same until the license changes. The
                // loop re-reads the remaining days every second and stops once they reach 0.
                LaunchedEffect(remainingDays) {
                    while (remainingDays.value > 0) {
                        delay(1000L)
                        remainingDays.value = getLicenseRemainingDays(license)
                    }
                }

                // A mini callout with the day count while days remain. After that, a full callout
                // with other text.
                miniCallout(mini = remainingDays.value > 0) {
                    when (it) {
                        true -> {
                            val i18n = LocalI18n.current
                            val remainingDaysValue = remainingDays.value
                            Text("${i18n.tr(strings[12])} ${i18n.tra(strings[13], strings[79] to remainingDaysValue)}")
                        }
                        false -> {
                            Text(LocalI18n.current.tr(strings[35]))
                        }
                    }
                }
            }
        }

        else -> {}
    }
}

/** Shows [content] for [option]; a change of option fades one into the other. */
@Composable
private fun <T> Description(option: T, content: @Composable (T) -> Unit) = Crossfade(option) { content(it) }

/** The styles of the links in a description's text. */
internal val localHyperlinks = compositionLocalOf { emptyList<AnnotatedString.Range<SpanStyle>>() }

/**
 * Days left on an active evaluation license, rounding any partial day up. Two days and five hours
 * give inWholeDays 2, plus 1, so 3. Any other license state gives 0.
 */
@OptIn(kotlin.time.ExperimentalTime::class)
internal fun getLicenseRemainingDays(license: LocalState): Int {
    if (license is ActiveEvaluationLicense) {
        val diff = license.expirationDate - kotlin.time.Clock.System.now()
        // an evaluation that ended less than a day ago has no day left
        val days = if (diff.isPositive()) (diff.inWholeDays + 1L).toInt() else 0
        return if (days > 0) days else 0
    }
    return 0
}

/**
 * Small row for one open item of a tool. The title gains a label while launching. The icon is
 * right-aligned inside a box as wide as a large item's icon.
 */
@Composable
fun ChildTool(openItem: ToolOpenItem, onLaunch: () -> Unit) {
    val title = openItem.feedItem.name
    // Flips back to false on its own 3 seconds after a launch
    var openingState by rememberResettableState(false, openingStateDuration)
    SmallItem(
        {
            // The label appears only during the opening period set by the click handler.
            ItemTitle(title, if (openingState) i18n.tr(ChildToolTitleStrings.table[0]) else null)
        },
        onClick = {
            openingState = true
            onLaunch()
        },
        icon = { imageSize: Dp ->
            Box(Modifier.width(ItemSize.L.iconSize), contentAlignment = Alignment.CenterEnd) {
                // The image's description string is the title followed by an entry from
                // ChildToolIconStrings.
                ImageFromDataUrl(
                    openItem.feedItem.iconUrl,
                    title + ChildToolIconStrings.table[4],
                    Modifier.size(imageSize)
                )
            }
        }
    )
}

// Strings of the title row, kept in masked form and unmasked once on first use
private object ChildToolTitleStrings {
    val table: Array<String>

    /**
     * Runs once on first access to the object. It reads length-prefixed blocks from one source and
     * decodes each with the same key.
     */
    init {
        val strings = Array(2) { "" }
        var index = 0
        val source = ""
        val length = "".length
        // Length of the first block; later lengths come from the character after each block.
        var chunkLength = 8
        var position = -1
        while (length > 0) {
            position++
            strings[index++] = unmask(16, maskShort(source.substring(position, position + chunkLength)))
            position += chunkLength
            if (position >= length) {
                break
            }
            chunkLength = source[position].code
        }
        table = strings
    }

    /**
     * Only single-character blocks get this extra XOR on their first character.
     */
    private fun maskShort(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x16).toChar()
        }
        return chars
    }

    /**
     * Same scheme as the update tooltip decoder, but with its own seven-mask cycle.
     */
    private fun unmask(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val step = when (i % 7) {
                0 -> 105
                1 -> 3
                2 -> 39
                3 -> 67
                4 -> 115
                5 -> 34
                else -> 22
            }
            chars[i] = (chars[i].code xor (key xor step)).toChar()
        }
        return String(chars).intern()
    }
}

// Strings of the icon box, kept in masked form in two blocks with different keys
private object ChildToolIconStrings {
    val table: Array<String>

    /**
     * Reads two sources in turn: blocks of the first are decoded with one key, and after it runs
     * out, blocks of the second with another. All results fill six slots in order.
     */
    init {
        val strings = Array(6) { "" }
        var index = 0
        var source = ""
        var length = "".length
        var chunkLength = 0x1c
        var position = -1
        outer@ while (length > 0) {
            var key = 124
            position++
            var chunk = source.substring(position, position + chunkLength)
            var secondBlock = false
            while (true) {
                val decoded = unmask(key, maskShort(chunk))
                if (secondBlock) {
                    strings[index++] = decoded
                    position += chunkLength
                    if (position < length) {
                        chunkLength = source[position].code
                    } else {
                        break@outer
                    }
                } else {
                    strings[index++] = decoded
                    position += chunkLength
                    if (position < length) {
                        chunkLength = source[position].code
                        continue@outer
                    }
                    // Switching sources resets the cursor to -1 and sets the second source's first
                    // block length.
                    source = ""
                    length = "".length
                    chunkLength = 5
                    position = -1
                }
                // Every block from here on belongs to the second source, and secondBlock makes its
                // end leave both loops.
                key = 93
                position++
                chunk = source.substring(position, position + chunkLength)
                secondBlock = true
            }
        }
        table = strings
    }

    private fun maskShort(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x6b).toChar()
        }
        return chars
    }

    private fun unmask(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val step = when (i % 7) {
                0 -> 38
                1 -> 54
                2 -> 40
                3 -> 22
                4 -> 8
                5 -> 35
                else -> 107
            }
            chars[i] = (chars[i].code xor (key xor step)).toChar()
        }
        return String(chars).intern()
    }
}

private var controlFlags: IntArray? = null

private fun controlFlags() = controlFlags


/**
 * Centered message shown when the filter leaves every group empty. Bottom padding of
 * DefaultTabHeight lifts the centered text by that amount.
 */
@Composable
private fun NoToolsMessage() {
  // Reads the shared flag array; the value is not used further here.
  val ints = controlFlags()
  val i18n = LocalI18n.current
  Column(
      modifier = Modifier.fillMaxSize().padding(bottom = DefaultTabHeight),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Text(
        text = i18n.tr(stringTable[72]),
        style = MaterialTheme.typography.subtitle1,
    )
  }
}

/**
 * Shows an action's title, a cancel link when allowed, and a linear indicator. The indicator is
 * indeterminate until real progress arrives, then animates toward each sampled value.
 */
@Composable
private fun ProgressBar(actionProgress: ActionProgress) {
    val i18n = LocalI18n.current
    // sample(100) passes on at most one value per 100 ms, which limits recompositions. The initial
    // value is taken directly from the state flow.
    val progress by actionProgress.value
        .sample(100)
        .collectAsState(actionProgress.value.value)
    // Created once with the first progress value; later values reach it only through the animation
    // below.
    val animatable = remember {
        Animatable(
            initialValue = progress
        )
    }

    // Each new sampled value restarts the animation from the current animated position toward the
    // new target.
    LaunchedEffect(key1 = progress) {
        animatable.animateTo(
            targetValue = progress,
            animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        )
    }

    val progressState by actionProgress.state.collectAsState()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = progressState.title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.body2,
            )
            // Cancel is offered only while the progress state reports it as cancelable.
            if (progressState.isCancelable) {
                LinkButton(i18n.tr(stringTable[17]), onClick = { actionProgress.cancel() })
            }
        }

        // A corner radius of half the stroke width gives the bar fully rounded ends.
        val modifier: Modifier = Modifier
            .padding(top = 0.5.unit)
            .fillMaxWidth()
            .clip(RoundedCornerShape(ProgressIndicatorDefaults.StrokeWidth.div(2)))
        // Indeterminate indicator until any progress has been reported
        when {
            // At or below 0.0001 nothing meaningful has been reported yet, so the indicator runs
            // in indeterminate mode.
            progress <= 0.0001f -> LinearProgressIndicator(modifier)
            else -> LinearProgressIndicator(progress = animatable.value, modifier = modifier)
        }
    }
}


/**
 * Builds the dropdown for an installed tool. Each entry pairs a translated label with a value
 * string that InstalledToolMenuAction dispatches on. Version-changing entries are disabled while
 * an action is in progress.
 */
@Composable
fun InstalledToolMenu(
    model: ApplicationManagerModelLocalEntryModel,
    available: Boolean,
    suppressOnboarding: Boolean,
    onUninstall: (ToolUninstallInfo) -> Unit
) {
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current

    val settingsManager = LocalSettingsManager.current
    val settings by settingsManager.settings.collectAsState()

    val statisticsManager = LocalStatisticsManager.current

    val i18n = LocalI18n.current

    // Build numbers are added to version labels only when internal settings are enabled and
    // showInstalledBuild is on.
    val useBuild = settings.internal.enabled && settings.internal.showInstalledBuild
    val isUpdatable = model.progress == null

    val menuItems = mutableListOf<DropdownItem<String>>().apply {
        val resharper = model.settingsModel.resharper
        if (resharper != null) {
            add(DropdownItem(i18n.tr(stringTable[55]), stringTable[56]))
        }
        // The third argument enables this entry only when the tool is installed.
        add(DropdownItem(i18n.tr(stringTable[19]), stringTable[74], model.isInstalled))
        val whatsNew = model.feedItem.whatsNew
        if (whatsNew != null) {
            add(DropdownItem(i18n.tr(stringTable[35]), stringTable[51]))
        }
        if (available) {
            add(DropdownItem(i18n.tr(stringTable[23]), stringTable[10]))
        }
        add(DropdownItem.delimiter)

        val defaultUpdate = model.defaultUpdate
        // The default update yields two entries, both labelled with its version.
        if (defaultUpdate != null) {
            add(DropdownItem(i18n.tra(stringTable[20], stringTable[16] to getToolVersion(defaultUpdate, useBuild)), stringTable[82], isUpdatable))
            add(DropdownItem(i18n.tra(stringTable[24], stringTable[16] to getToolVersion(defaultUpdate, useBuild)), stringTable[30], isUpdatable))
        }
        val installRollback = model.installRollback
        if (installRollback != null) {
            add(DropdownItem(i18n.tra(stringTable[36], stringTable[16] to getToolVersion(installRollback, useBuild)), stringTable[53], isUpdatable))
        }
        val downgrade = model.downgrade
        if (downgrade != null) {
            add(DropdownItem(i18n.tra(stringTable[27], stringTable[16] to getToolVersion(downgrade, useBuild)), stringTable[8], isUpdatable))
        }
        val skippedUpdate = model.skippedUpdate
        if (skippedUpdate != null) {
            add(DropdownItem(i18n.tra(stringTable[86], stringTable[16] to getToolVersion(skippedUpdate, useBuild)), stringTable[22], isUpdatable))
        }
        // The last entry uses its untranslated string as value and renders its translated form as
        // custom content.
        add(DropdownItem(stringTable[49], isUpdatable) {
            BasicText(i18n.tr(stringTable[49]))
        })
    }

    // Arguments in order: title, entries, open and close statistics reporters, selection handler,
    // and the content shown for the menu title.
    ItemMenu(
        i18n.tr(stringTable[77]),
        menuItems,
        ToolsListKtInstalledToolMenu3(statisticsManager),
        ToolsListKtInstalledToolMenu2(statisticsManager),
        // Dispatches the selected menu entry to the matching tool action
        InstalledToolMenuAction(applicationManager, statisticsManager, navigator, model, onUninstall),
        { InstalledToolMenuContent(suppressOnboarding)(i18n.tr(stringTable[77])) }
    )
}

private var flowGuard: IntArray? = null


/**
 * Initialized on first access to the object. Inside it, stringTable means this table; elsewhere it
 * means the file-level one.
 */
private object ToolDescriptionStrings {
    val stringTable: Array<String> = decodeStrings()

    // Decodes the obfuscated string table used by the tool description tooltip.
    private fun decodeStrings(): Array<String> {
        // Four slots. Blocks of the first source use one key; after it is exhausted, blocks of the
        // second source use another.
        val strings = Array(4) { "" }
        var cursor = 0
        var encoded = ""
        var end = encoded.length
        // Held as a Char, with .code giving the block length; each later length is the character
        // after a block.
        var charCount = '\u000b'
        var position = -1
        outer@ while (end > 0) {
            var key = 75
            position++
            var chunk = encoded.substring(position, position + charCount.code)
            var phase = -1
            while (true) {
                val decoded = xorDecode(key, toXorChars(chunk))
                when (phase) {
                    0 -> {
                        strings[cursor++] = decoded
                        position += charCount.code
                        if (position >= end) break@outer
                        charCount = encoded[position]
                    }
                    else -> {
                        strings[cursor++] = decoded
                        position += charCount.code
                        if (position < end) {
                            charCount = encoded[position]
                            continue@outer
                        }
                        encoded = ""
                        end = encoded.length
                        charCount = '\b'
                        position = -1
                    }
                }
                key = 9
                position++
                chunk = encoded.substring(position, position + charCount.code)
                phase = 0
            }
        }
        return strings
    }

    /**
     * Only single-character blocks get an extra XOR on their first character.
     */
    private fun toXorChars(value: String): CharArray {
        val chars = value.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x6b).toChar()
        }
        return chars
    }

    /**
     * XORs each character with the key and a mask chosen by index mod 7, returning the interned
     * string once every index is done.
     */
    private fun xorDecode(key: Int, chars: CharArray): String {
        var index = 0
        while (true) {
            if (index >= chars.size) {
                return String(chars).intern()
            }
            val mask = when (index % 7) {
                0 -> 37
                1 -> 95
                2 -> 79
                3 -> 101
                4 -> 65
                5 -> 58
                else -> 107
            }
            // XOR is associative and commutative, so key, char and mask can be combined in any
            // order with the same result.
            chars[index] = (key xor chars[index].code xor mask).toChar()
            index++
        }
    }
}

/**
 * Under the title, shows either the version line or, during a visible action, its progress bar. A
 * what's-new link is added when the pending update has notes.
 */
@Composable
private fun ToolDescription(
    entry: ApplicationManagerModelLocalEntryModel,
    opening: Boolean
) {
    val i18n = LocalI18n.current
    val settingsManager = LocalSettingsManager.current
    val settings by settingsManager.settings.collectAsState()
    val progress: ActionProgress? = entry.progress
    // Needs internal settings enabled. Detected entries then use showManuallyInstalledBuild, and
    // others use showInstalledBuild.
    val displayBuildNumber: Boolean = settings.internal.enabled && if (entry.isDetected) settings
        .internal.showManuallyInstalledBuild else settings.internal.showInstalledBuild
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A progress object of type HIDDEN is treated like no progress, so the version line
            // stays visible.
            if (progress == null || progress.state.value.type == ActionProgress.ProgressType.HIDDEN) {
                val released: String = entry.feedItem.released
                val locale: Locale = i18n.locale
                // Recomputed only when the release string or locale changes. It stays empty when
                // either the release or the expiry string is blank, and formatReleasedDate also
                // returns empty on failure.
                val releasedDate: String = remember(released, locale) {
                    if (entry.feedItem.released.length <= 0 || entry.feedItem.expires.length <= 0) {
                        ""
                    } else {
                        formatReleasedDate(
                            released,
                            locale
                        )
                    }
                }
                // Unqualified stringTable here is the file-level table, while the qualified
                // ToolDescriptionStrings table supplies the texts below.
                TooltipArea(
                    i18n.tra(
                        stringTable[3],
                        stringTable[5] to (entry.feedItem.build + releasedDate)
                    )
                ) {
                    // During the opening period this text replaces the version line.
                    val text: String = if (opening) {
                        i18n.tr(ToolDescriptionStrings.stringTable[2])
                    } else {
                        // When disambiguation is needed and the entry's filter has a quality, its
                        // name is appended after a space; otherwise nothing is added.
                        getToolVersion(entry.feedItem, displayBuildNumber) + if (entry.shouldDisambiguate) {
                            entry.settings?.filter?.quality?.name?.let {
                                " " + i18n.tra(
                                    ToolDescriptionStrings.stringTable[3],
                                    ToolDescriptionStrings.stringTable[1] to it
                                )
                            } ?: ""
                        } else {
                            ""
                        }
                    }
                    SecondaryText(text)
                }
            } else {
                ProgressBar(progress)
            }
        }
        // The link appears only when the pending default update carries what's-new content.
        if (entry.defaultUpdate?.whatsNew != null) {
            Spacer(Modifier.height(0.75.unit))
            WhatsNewInToolLink(entry, UISource.TOOL_TAB)
        }
    }
}


private var flowFlagArray: IntArray? = null

/**
 * Read by getToolVersion to decide how a version without a build is shown.
 */
private fun flowFlags() = flowFlagArray


/**
 * null and "" both give the fallback; any other string is returned as is.
 */
fun String?.ifNullOrEmpty(fallback: String): String =
    if (isNullOrEmpty()) fallback else this

/**
 * A local entry matches when valueMatches accepts its display name, its version or its build. Any
 * one of the three is enough.
 */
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

/**
 * Pairs the entry with a match weight. ToolsList keeps pairs whose weight is above zero and sorts
 * by it.
 */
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

    // The language criterion is tried only when the feed item lists supported languages.
    feedItem.supportedLanguages?.let { languages ->
        if (valueMatches(languages, filter)) {
            weight += 2f.pow(AvailableToolMatchRanks.Language.rank)
        }
    }

    // Weights are summed as floats and truncated. If criteria of rank 3 and rank 1 both match, the
    // result is 8 + 2 = 10.
    return Pair(this, weight.toInt())
}

/**
 * Parses an ISO-8601 instant and converts it using the offset in effect now. An exact midnight
 * picks one pattern and any other time another. Any failure is logged and yields an empty string.
 */
private fun formatReleasedDate(date: String, locale: Locale): String {
    return try {
        val time = LocalDateTime.ofInstant(Instant.parse(date), OffsetDateTime.now().offset)
        val formatted =
            if ((time.get(ChronoField.HOUR_OF_DAY) == 0) && (time.get(ChronoField.MINUTE_OF_HOUR) == 0))
                DateTimeFormatter.ofPattern(stringTable[1])
            else
                DateTimeFormatter.ofPattern(stringTable[39])
        // withLocale sets the formatter's locale, and localizedBy also applies that locale's
        // chronology, zone and decimal style where it defines them.
        formatted.withLocale(locale).localizedBy(locale).format(time)
    } catch (throwable: Throwable) {
        Logger.error(throwable)
        ""
    }
}

/**
 * Both overloads pass the build on only when withBuild is true, and otherwise pass null.
 */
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
    // With version 1.2 and build 345, this returns 1.2, then the separator from stringTable[52],
    // then 345.
    return "$version${stringTable[52]}$shownBuild"
}

/**
 * A null vendor yields null. Otherwise the vendor name is formatted through the global i18n rather
 * than LocalI18n.
 */
internal fun translateVendor(vendor: Vendor?) = vendor?.let {
    i18n.tra(
        stringTable[7],
        stringTable[71] to it.name
    )
}

/**
 * Moves the selection by delta under the same lock the shortcuts use. The selection may end at -1,
 * meaning nothing selected, in which case the key is cleared.
 */
internal fun moveSelectionTo(
    scope: CoroutineScope,
    selectionMutex: Mutex,
    selectedIndex: MutableState<Int>,
    selectedKey: MutableState<ApplicationIdAndChannel?>,
    items: List<ToolItem>,
    delta: Int
) {
    scope.launch {
        selectionMutex.withLock {
            // Index 0 with delta -1 gives -1. With 3 items, index 2 with delta 5 gives 2. An empty
            // list clamps to the range -1..-1.
            selectedIndex.value = (selectedIndex.value + delta).coerceIn(-1, items.size - 1)
            selectedKey.value = if (selectedIndex.value > -1) {
                items[selectedIndex.value].key
            } else {
                null
            }
        }
    }
}
