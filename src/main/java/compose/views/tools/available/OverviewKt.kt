/*
 * Shows one available tool in two tabs, an overview and a version grid, with an install footer
 * below. The footer appears only while the first tab is selected and the feed build is not
 * installed. Installs from either tab and every tab switch are logged to the statistics manager. A
 * one-time effect marks the tool as Explored when it has no installed builds. Tab titles come from
 * a lazily built message table whose characters are XORed with rotating keys.
 */
package compose.views.tools.available

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusEnums.UITab
import components.layout.View
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.ToolVersionsGrid
import compose.views.tools.available.components.ToolInstallFooter
import com.jetbrains.toolbox.manager.setToolFreshness
import jewel.unit

// Tab titles are stored encoded and decoded on first use.
private val messages: Array<String> by lazy { decodeMessages() }

/**
 * Key table cycled by character index modulo 7; each entry is XORed with a per-part key before
 * use.
 */
private val messageKeys = intArrayOf(105, 58, 33, 120, 109, 50, 113)

/**
 * Reads length-prefixed chunks in two passes, each with its own key and first chunk size. Offset
 * starts at -1, so the first chunk covers characters 0 to 18 (0x13 is 19). The character at 19
 * then gives the next chunk's length, and the increment skips it, so that chunk starts at 20. The
 * result holds four slots, so more chunks would overflow it.
 */
private fun decodeMessages(): Array<String> {
    val result = Array<String?>(4) { "" }
    var count = 0
    var data = ""
    var length = data.length
    var chunk = 0x13
    var offset = -1
    var key = 4
    var secondPart = false
    while (data.length > 0) {
        offset++
        result[count++] = decodeMessage(key, prepareMessage(data.substring(offset, offset + chunk)))
        offset += chunk
        if (offset < length) {
            chunk = data[offset].code
            continue
        }
        if (secondPart) {
            break
        }
        data = ""
        length = data.length
        chunk = 8
        offset = -1
        key = 81
        secondPart = true
    }
    return result.requireNoNulls()
}

/**
 * Single-character chunks get an extra XOR with 0x71 before the key pass.
 */
private fun prepareMessage(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x71).toChar()
    }
    return chars
}

/**
 * Works in place. For example, index 8 with key 4 uses messageKeys[1], so 4 xor 58 = 62 is XORed
 * into that character.
 */
private fun decodeMessage(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor messageKeys[index % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable fun Overview(model: ApplicationManagerModelRemoteEntryModel) {
    val applicationManager = LocalApplicationManager.current
    val storageManager = LocalStorageManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    // Saved under a key built from type and name, so each tool keeps its own tab across
    // recreation; 0 is the overview tab.
    val selectedTab = rememberSaveable("${model.feedItem.applicationType}${model.feedItem.name}") { mutableStateOf(0) }
    // Looks up the local entry matching this model; the result is null when there is none.
    val info = applicationManager.state.collectAsState().value.matchLocalEntry(model)
    // Recomputed when progress changes, and true only when no operation is in progress and the
    // feed build is among the installed builds.
    val isInstalled = remember(info?.progress) {
        mutableStateOf(info?.progress == null && model.installedBuilds.contains(model.feedItem.build))
    }

    // The install footer shows only on the overview tab and only for a build that is not
    // installed.
    View(
        bottomBarVisible = selectedTab.value == 0 && !isInstalled.value,
        bottomBar = {
            ToolInstallFooter(
                model = model,
                onInstallClick = {
                    val feedItem = model.feedItem
                    statisticsManager.logger.logVararg(UI.availableTools) {
                        // Footer installs are always logged as mouse actions from the overview.
                        action = UIAction.INSTALL
                        generator = UIGenerator.MOUSE
                        source = UISource.TOOL_OVERVIEW
                        tool = feedItem.applicationType
                        build = feedItem.build
                    }
                },
            )
        },
        footerPadding = PaddingValues(0.unit),
        scrollable = false,
        preferFloatingAction = false,
        content = {
            TabSwitch(
                items = listOf(
                    TabSwitchItemTitleImpl(title = i18n.tr(messages[1]), content = { OverviewTab(model) }),
                    TabSwitchItemTitleImpl(
                        title = i18n.tr(messages[2]), scrollable = false, content = {
                            ToolVersionsGrid(model) { item, via ->
                                statisticsManager.logger.logVararg(UI.availableTools) {
                                    action = UIAction.INSTALL
                                    // The grid reports how the install was triggered, so the
                                    // generator is passed through rather than fixed.
                                    generator = via
                                    tool = item.applicationType
                                    source = UISource.TOOL_VERSIONS
                                    build = item.build
                                }
                            }
                        },
                    )
                ),
                selectedIndex = selectedTab.value,
                onTabSelected = { index, _ ->
                    selectedTab.value = index
                    statisticsManager.logger.logVararg(UI.availableTools) {
                        action = UIAction.OPEN
                        generator = UIGenerator.MOUSE
                        // Read after the assignment, so this reflects the new tab: index 0 logs
                        // OVERVIEW and any other index logs VERSIONS.
                        tab = if (selectedTab.value == 0) UITab.OVERVIEW else UITab.VERSIONS
                    }
                }
            )
        },
    )

    // Keyed on Unit, so this runs once per entry into composition. It marks the tool Explored only
    // when no build is installed.
    LaunchedEffect(Unit) {
        if (model.installedBuilds.isEmpty()) {
            storageManager.setToolFreshness(
                model.feedItem.applicationType,
                model.feedItem.launched,
                Freshness.Explored
            )
        }
    }
}
