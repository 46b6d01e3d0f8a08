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
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.demo.localStorageManager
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
import jewel.getUnit

// Tab titles are stored encoded and decoded on first use.
private val messages: Array<String> by lazy { decodeMessages() }

private val messageKeys = intArrayOf(105, 58, 33, 120, 109, 50, 113)

private fun decodeMessages(): Array<String> {
    val result = arrayOfNulls<String>(4)
    var count = 0
    var data = ""
    var length = data.length
    var chunk = 0x13
    var offset = -1
    var key = 4
    var secondPart = false
    while (true) {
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

private fun prepareMessage(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x71).toChar()
    }
    return chars
}

private fun decodeMessage(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor messageKeys[index % 7])).toChar()
    }
    return String(chars).intern()
}

@Composable fun Overview(model: ApplicationManagerModelRemoteEntryModel) {
    val applicationManager = localApplicationManager.current
    val storageManager = localStorageManager.current
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current
    val selectedTab = rememberSaveable("${model.feedItem.applicationType}${model.feedItem.name}") { mutableStateOf(0) }
    val info = applicationManager.state.collectAsState().value.matchLocalEntry(model)
    val isInstalled = remember(info?.progress) {
        mutableStateOf(info?.progress == null && model.installedBuilds.contains(model.feedItem.build))
    }

    View(
        isSelectedEnabled = selectedTab.value == 0 && !isInstalled.value,
        onSelectedButtonClick = {
            ToolInstallFooter(
                model = model,
                onInstallClick = {
                    val feedItem = model.feedItem
                    statisticsManager.logger.logVararg(UI.availableTools) {
                        action = UIAction.INSTALL
                        generator = UIGenerator.MOUSE
                        source = UISource.TOOL_OVERVIEW
                        tool = feedItem.applicationType
                        build = feedItem.build
                    }
                },
            )
        },
        footerPadding = PaddingValues(getUnit(0)),
        preferFloatingAction = false,
        content = {
            TabSwitch(
                items = listOf(
                    TabSwitchItemTitleImpl(text = i18n.tr(messages[1]), content = { overviewTabOne(model) }),
                    TabSwitchItemTitleImpl(
                        text = i18n.tr(messages[2]), content = {
                            ToolVersionsGrid(model) { item, via ->
                                statisticsManager.logger.logVararg(UI.availableTools) {
                                    action = UIAction.INSTALL
                                    generator = via
                                    tool = item.applicationType
                                    source = UISource.TOOL_VERSIONS
                                    build = item.build
                                }
                            }
                        }, isSelected = true,
                    )
                ),
                selectedIndex = selectedTab.value,
                onSelectionChange = { index, _ ->
                    selectedTab.value = index
                    statisticsManager.logger.logVararg(UI.availableTools) {
                        action = UIAction.OPEN
                        generator = UIGenerator.MOUSE
                        tab = if (selectedTab.value == 0) UITab.OVERVIEW else UITab.VERSIONS
                    }
                }
            )
        },
    )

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
