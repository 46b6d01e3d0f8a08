/*
 * Builds the settings screen as two switchable tabs and keeps the selected tab in a shared state
 * object, logging each user switch to statistics. The first tab gets the account, update,
 * statistics and expand/collapse states passed through; the second shows the about view with
 * custom horizontal padding. The tab title keys are held in a private object, built by splitting
 * length-prefixed segments out of string blobs and XOR-decoding each character with a key and a
 * seven-step mask cycle.
 */
package compose.views.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.defaultTabSwitchContentPadding
import compose.components.form.HighlightedFormField
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING

/**
 * A class representing the content of the settings tabs.
 */
internal class SettingsTabsContent(
    private val i18n: I18n,
    private val highlightedFormFieldState: MutableState<HighlightedFormField>,
    private val loginCanceledState: MutableState<Boolean>,
    private val accountManager: AccountManager,
    private val updates: UpdateInfo,
    private val statisticsManager: StatisticsManager,
    private val toolsExpandedState: MutableState<Boolean>,
    private val proxyExpandedState: MutableState<Boolean>,
    private val selectedTabState: MutableState<SettingsTabs>
) {

    /**
     * Displays the content of the settings tabs.
     */
    @Composable
    operator fun invoke() {
        // Titles are translated on every recomposition, from keys that the strings object computes
        // once when it is first accessed.
        val firstTitle = i18n.tr(SettingsTabSelectStrings.FirstTab)
        val secondTitle = i18n.tr(SettingsTabSelectStrings.SecondTab)
        // The position of each item in this list is its tab index, and the index is matched
        // against SettingsTabs ordinals in both directions, so the list order must follow the
        // enum's declaration order.
        val items = listOf(
            TabSwitchItemTitleImpl(
                title = firstTitle,
                content = SettingsSectionsContent(
                    highlightedFormFieldState = highlightedFormFieldState,
                    loginCanceledState = loginCanceledState,
                    accountManager = accountManager,
                    updates = updates,
                    statisticsManager = statisticsManager,
                    toolsExpandedState = toolsExpandedState,
                    proxyExpandedState = proxyExpandedState
                )
            ),
            TabSwitchItemTitleImpl(
                title = secondTitle,
                contentPadding = PaddingValues(
                    start = APP_HORIZONTAL_PADDING,
                    top = defaultTabSwitchContentPadding.calculateTopPadding(),
                    end = APP_HORIZONTAL_PADDING,
                    bottom = defaultTabSwitchContentPadding.calculateBottomPadding()
                ),
                content = { AboutTabContent(
                    updates = updates,
                    i18n = i18n,
                    statisticsManager = statisticsManager
                )() }
            )
        )

        // The selected index is read from the shared state, so a write to selectedTabState from
        // anywhere also switches the visible tab.
        TabSwitch(
            items = items,
            selectedIndex = selectedTabState.value.ordinal,
            onTabSelected = { tabIndex, generator ->
                val tab = SettingsTabs.values().first { it.ordinal == tabIndex }
                selectedTabState.value = tab
                statisticsManager.logger.logVararg(UI.selfSettings) {
                    // The tab is logged by its numeric index, not by its enum name, together with
                    // the generator value that TabSwitch passes in.
                    arrayOf(
                        UIGenerator.EVENT_FIELD_NAME to generator,
                        UIGenerator.SETTING_TAB_NAME_FIELD_NAME to tabIndex
                    )
                }
            }
        )
    }
}

/**
 * The encoded i18n keys of the tab titles, decoded when first used.
 */
private object SettingsTabSelectStrings {
    /**
     * Four entries come before the decoded segments, so the first blob's segments start at index 4
     * and the second blob's segments follow right after them.
     */
    private val table: List<String> = List(4) { "" } + decodeSegments("", 5, 110) + decodeSegments("", 19, 50)
    val FirstTab = table[3]
    val SecondTab = table[0]
}

// Each segment's length is stored as the character preceding it; the first length is given.
private fun decodeSegments(blob: String, firstLength: Int, key: Int): List<String> {
    // Each result entry is one decoded segment, in blob order.
    val result = mutableListOf<String>()
    var length = firstLength
    // Starting at -1 lets the increment at the top of the loop skip each length character: with
    // firstLength 5, the first pass reads 0 until 5, takes the next length from position 5 and
    // starts the next segment at 6.
    var index = -1
    // This condition does not change inside the loop, so the loop ends only through the bounds
    // check after each segment.
    while (blob.length > 0) {
        index++
        result += decodeChars(key, unmaskShort(blob.substring(index, index + length)))
        index += length
        if (index >= blob.length) {
            break
        }
        length = blob[index].code
    }
    return result
}

/**
 * Only a one-character array gets the extra XOR with 0x5f; longer arrays are returned unchanged.
 */
private fun unmaskShort(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x5f).toChar()
    }
    return chars
}

/**
 * Each character is XORed with the key combined with a mask that repeats every seven positions;
 * with key 110, position 0 uses 110 xor 35 = 77, and position 7 reuses that mask.
 */
private fun decodeChars(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 35
            1 -> 101
            2 -> 72
            3 -> 9
            4 -> 28
            5 -> 105
            else -> 95
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Interning returns the pooled instance for equal text.
    return String(chars).intern()
}
