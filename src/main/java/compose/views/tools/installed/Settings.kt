/*
 * Renders the settings screen of an installed tool as a View that holds a two-tab switch, one tab
 * for the tool's settings and one for its about page. The update footer appears only when the
 * model has a default update. Tab titles come from a string table that is decoded once, when
 * SettingsTabs is first used, and then translated through I18n. The chosen tab is kept per tool
 * name and version, and each tab click logs a statistics event.
 */
package compose.views.tools.installed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.defaultTabSwitchContentPadding
import compose.views.tools.installed.components.ToolAbout
import compose.views.tools.installed.components.ToolSettings
import compose.views.tools.installed.components.ToolUpdateFooter
import components.layout.View
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING

/**
 * The settings view of an installed tool.
 *
 * Shows two tabs, the tool's settings and its about page, with the [ToolUpdateFooter] as the bottom bar.
 */
@Composable
fun Settings(model: ApplicationManagerModelLocalEntryModel) {
    // The composition locals are read here and passed down, so SettingsTabs takes them as plain
    // parameters.
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current
    // Zero padding and no scrolling leave layout to the tab switch, which applies its own padding
    // to each tab.
    View(
        bottomBarVisible = model.defaultUpdate != null,
        bottomBar = { ToolUpdateFooter(model = model) },
        contentPadding = PaddingValues(0.dp),
        scrollable = false
    ) {
        SettingsTabs(model, i18n, statisticsManager)
    }
}

/**
 * The invoke operator lets this object be called like a composable function, SettingsTabs(...).
 */
private object SettingsTabs {
    // Tab titles, kept encoded and decoded once when the object is first used
    val strings: Array<String> = decodeStrings()

    /**
     * Reads blocks of length-prefixed segments, where each segment's length is the character just
     * before it. Each decoded segment fills the next result slot in order. When the first block
     * ends, a second block with its own first length and key is read, and then the loop stops.
     */
    private fun decodeStrings(): Array<String> {
        val result = Array<String?>(4) { "" }
        var count = 0
        var key = 86
        var data = ""
        var length = data.length
        var segmentLength = '\u0010'.code
        var offset = -1
        var secondBlock = false
        while (data.length > 0) {
            offset++
            result[count++] = decode(key, prepare(data.substring(offset, offset + segmentLength)))
            offset += segmentLength
            if (offset < length) {
                segmentLength = data[offset].code
                continue
            }
            if (secondBlock) {
                break
            }
            secondBlock = true
            data = ""
            length = data.length
            segmentLength = '\u0005'.code
            offset = -1
            key = 105
        }
        @Suppress("UNCHECKED_CAST")
        return result as Array<String>
    }

    /**
     * A single-character segment gets one extra XOR before the shared decode step.
     */
    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x75).toChar()
        }
        return chars
    }

    /**
     * Each character is XORed with key xor a mask picked by its index mod 7, so the mask pattern
     * repeats every seven characters. Interning makes equal results share one instance.
     */
    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 95
                1 -> 14
                2 -> 79
                3 -> 55
                4 -> 111
                5 -> 61
                else -> 117
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }

    @Composable
    operator fun invoke(
        model: ApplicationManagerModelLocalEntryModel,
        i18n: I18n,
        statisticsManager: StatisticsManager
    ) {
        // Keyed on nameAndVersion, so the tab survives recomposition and saved-state restore but
        // resets to the first tab when another tool is shown.
        var selectedTab by rememberSaveable(model.feedItem.nameAndVersion) { mutableStateOf(0) }
        TabSwitch(
            listOf(
                TabSwitchItemTitleImpl(i18n.tr(strings[1])) {
                    ToolSettings(model)
                },
                TabSwitchItemTitleImpl(i18n.tr(strings[2]),
                    contentPadding = PaddingValues(
                        start = APP_HORIZONTAL_PADDING,
                        top = defaultTabSwitchContentPadding.calculateTopPadding(),
                        end = APP_HORIZONTAL_PADDING,
                        bottom = defaultTabSwitchContentPadding.calculateBottomPadding()
                    )
                ) {
                    ToolAbout(model)
                }
            ),
            selectedIndex = selectedTab,
            onTabSelected = { index, _ ->
                selectedTab = index
                statisticsManager.logger.logVararg(Fus.Counters.UI.toolSettings) {
                    tool = model.feedItem.applicationType
                    build = model.feedItem.build
                    action = FusEnums.UIAction.OPEN
                    this.generator = FusEnums.UIGenerator.MOUSE
                    // Index 0 is logged as the settings tab, and any other index as the about tab.
                    tab = if (index == 0) FusEnums.UITab.SETTINGS else FusEnums.UITab.ABOUT
                }
            }
        )
    }
}
