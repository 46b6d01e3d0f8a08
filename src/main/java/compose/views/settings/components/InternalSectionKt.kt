/*
 * Renders the collapsible internal settings section: it takes managers from composition locals,
 * collects the settings flow as state, and shows a graphics API selector, several boolean toggles
 * and three link buttons. Each control's callback comes from a small private factory below. A
 * factory either rewrites one settings field through a copy-based update or launches suspending
 * work on GlobalScope. Labels come from xor-encoded string tables built by the two helpers at the
 * top. The top-level table is decoded when the file's class loads, and the tables held in objects
 * are decoded on first use.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.SelfSettingsSection
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.LinkButton
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.DefaultFieldPaddings
import compose.navigation.Navigator

import jewel.DropdownItem
import jewel.Label
import jewel.Select
import jewel.unit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import navigation.LocalNavigator

import unnamed.WARNING_TEXT_COLOR

/** Restores a string that is stored xor-encoded; single-character strings get an extra mask first. */
private fun decodeString(encoded: String, singleCharMask: Int, seed: Int, positionKey: (Int) -> Int): String {
    // Works on a copy of the characters, so the encoded input is left as it is and the result is
    // built from this array.
    val chars = encoded.toCharArray()
    // A one-character string is xored with singleCharMask before the general pass, so such strings
    // are masked twice.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    // Each character is xored with seed xor the key for its position; positionKey only ever sees
    // index % 7, so keys repeat every seven characters, e.g. indices 2 and 9 share a key.
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (seed xor positionKey(index % 7))).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

/**
 * Builds a string table from segments of encoded text. Each segment is (data, length of its first entry, seed);
 * every further entry is preceded by one character holding its length.
 */
private fun decodeStringTable(
    size: Int,
    singleCharMask: Int,
    positionKey: (Int) -> Int,
    vararg segments: Triple<String, Int, Int>
): Array<String> {
    // Slots start filled, so the later cast to a non-null array holds; segments that yield more
    // entries than size make table[count++] throw ArrayIndexOutOfBoundsException.
    val table = Array<String?>(size) { "" }
    var count = 0
    // count keeps running across segments, so the entries of a later segment are stored after
    // those of the earlier ones.
    for ((data, firstLength, seed) in segments) {
        var length = firstLength
        var start = 0
        // Example: with firstLength 3, characters 0 to 2 become one entry, the code of character 3
        // (say 2) is the next length, and characters 4 to 5 become the next entry; an empty
        // segment adds nothing.
        while (data.length > 0) {
            table[count++] = decodeString(data.substring(start, start + length), singleCharMask, seed, positionKey)
            start += length
            // Stops when an entry ends exactly at the segment's end; a length character that runs
            // past the end makes substring throw.
            if (start >= data.length) break
            length = data[start].code
            start++
        }
    }
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

/**
 * Decoded once when this file's class is initialised; the lambda gives keys for positions 0 to 5,
 * and the else branch serves position 6.
 */
private val strings = decodeStringTable(6, 0xf, {
    when (it) {
        0 -> 43
        1 -> 115
        2 -> 56
        3 -> 58
        4 -> 116
        5 -> 1
        else -> 15
    }
}, Triple("", 14, 57), Triple("", 28, 82))

/**
 * Kept in an object so its table is decoded only when first read.
 */
private object SectionTwoStrings {
    val strings = decodeStringTable(9, 0x39, {
        when (it) {
            0 -> 62
            1 -> 79
            2 -> 77
            3 -> 8
            4 -> 71
            5 -> 119
            else -> 57
        }
    }, Triple("", 11, 72), Triple("", 50, 90))
}

/**
 * Holds a single string decoded directly with decodeString rather than a table; it is shown
 * untranslated beside the graphics selector.
 */
private object ParameterNameStrings {
    val parameterName = decodeString("", 0x46, 9) {
        when (it) {
            0 -> 16
            1 -> 50
            2 -> 91
            3 -> 4
            4 -> 39
            5 -> 8
            else -> 70
        }
    }
}

/**
 * Like the other label objects below, decoded on first access, and only one entry of each is read.
 */
private object LabelStrings2 {
    val labels = decodeStringTable(3, 7, {
        when (it) {
            0 -> 55
            1 -> 33
            2 -> 69
            3 -> 12
            4 -> 56
            5 -> 72
            else -> 7
        }
    }, Triple("", 11, 73))
}

private object LabelStrings7 {
    val labels = decodeStringTable(3, 0x3d, {
        when (it) {
            0 -> 17
            1 -> 92
            2 -> 35
            3 -> 97
            4 -> 52
            5 -> 86
            else -> 61
        }
    }, Triple("", 11, 46))
}

private object LabelStrings8 {
    val labels = decodeStringTable(3, 0x77, {
        when (it) {
            0 -> 20
            1 -> 45
            2 -> 79
            3 -> 115
            4 -> 118
            5 -> 122
            else -> 119
        }
    }, Triple("", 23, 61))
}

private object LabelStrings9 {
    val labels = decodeStringTable(3, 0x61, {
        when (it) {
            0 -> 63
            1 -> 110
            2 -> 123
            3 -> 17
            4 -> 95
            5 -> 77
            else -> 97
        }
    }, Triple("", 23, 119))
}

@Composable
fun InternalSection() {
    val accountManager = LocalAccountManager.current
    val accounts = accountManager.jba.accounts.collectAsState().value
    // Recomputed whenever the collected account list changes; true if any account's email ends
    // with the first table entry, and it decides whether the staging toggle appears.
    val isJBInternal = accounts.any { it.email.endsWith(strings[0]) }

    val applicationManager = LocalApplicationManager.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val snackbarManager = LocalSnackbarManager.current

    // Kept as State, so reads such as settings.value.internal subscribe this composable and it
    // recomposes after each update.
    val settings = settingsManager.settings.collectAsState()

    // Expanding the section logs one statistics event marked as a mouse-driven expand of the
    // internal section.
    CollapsibleSection(title = i18n.tr(strings[3]), onExpand = {
        statisticsManager.logger.logVararg(UI.selfSettings) {
            action = UIAction.EXPAND_SECTION
            generator = UIGenerator.MOUSE
            section = SelfSettingsSection.INTERNAL
        }
    }) {
        // Paddings use a fixed left-to-right direction and a bottom of 1.unit instead of the
        // default bottom; the selector's update copies the current value, so only graphicsApi
        // changes.
        Field(
            paddings = PaddingValues(
                start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = DefaultFieldPaddings.calculateTopPadding(),
                end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = 1.unit),
            trailingAction = {
                Select(items = GraphicsApi.AVAILABLE.map { api -> DropdownItem(api.name, api) },
                    selectedValue = settings.value.internal.graphicsApi, onValueChanged = { newValue ->
                        settingsManager.settings.update { it.copy(internal = it.internal.copy(graphicsApi = newValue)) }
                    })
                Text(text = ParameterNameStrings.parameterName,
                    modifier = Modifier.absoluteOffset(x = 0.35.unit, y = (-0.25).unit),
                    color = WARNING_TEXT_COLOR.current, style = MaterialTheme.typography.overline)
            }) {
            Label(i18n.tr(LabelStrings2.labels[2]))
        }

        BooleanPreference(i18n.tr(SectionTwoStrings.strings[0]), settings.value.ui.windowMode, onWindowModeClick(settingsManager))
        // Only composed when isJBInternal is true, so other accounts never see or change this flag
        // here.
        if (isJBInternal) {
            BooleanPreference(SectionTwoStrings.strings[5], settings.value.internal.useStaging, onUseStagingClick(settingsManager, applicationManager))
        }
        BooleanPreference(i18n.tr(SectionTwoStrings.strings[2]), settings.value.internal.showInstalledBuild, onShowInstalledBuildClick(settingsManager))
        BooleanPreference(i18n.tr(SectionTwoStrings.strings[6]), settings.value.internal.showManuallyInstalledBuild, onShowManuallyInstalledBuildClick(settingsManager))

        // Read here so the second Field's paddings follow the current layout direction, unlike the
        // first Field.
        val layoutDirection = LocalLayoutDirection.current
        // A top of 13.dp separates the links from the toggles above, while the other sides keep
        // the defaults.
        Field(paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = 13.dp,
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = DefaultFieldPaddings.calculateBottomPadding())) {
            LinkButton(i18n.tr(LabelStrings7.labels[1]), openNavigatorLink(navigator))
        }
        Field { LinkButton(i18n.tr(LabelStrings8.labels[0]), openEventLogLink(statisticsManager)) }
        Field { LinkButton(i18n.tr(LabelStrings9.labels[0]), forcedDumpLink(statisticsManager, snackbarManager)) }
    }
}

/**
 * The returned callback replaces only windowMode inside the ui part of the settings through a
 * copy, leaving every other field unchanged.
 */
private fun onWindowModeClick(settingsManager: SettingsManager): (Boolean) -> Unit = { value ->
    settingsManager.settings.update { it.copy(ui = it.ui.copy(windowMode = value)) }
}

/**
 * The settings update finishes before the refresh is launched; GlobalScope keeps the refresh
 * running after the section leaves composition, and the click returns without waiting.
 */
private fun onUseStagingClick(settingsManager: SettingsManager, applicationManager: ApplicationManager): (Boolean) -> Unit = { value ->
    settingsManager.settings.update { it.copy(internal = it.internal.copy(useStaging = value)) }
    GlobalScope.launch { applicationManager.scheduleApplicationsRefresh() }
}

private fun onShowInstalledBuildClick(settingsManager: SettingsManager): (Boolean) -> Unit = { value ->
    settingsManager.settings.update { it.copy(internal = it.internal.copy(showInstalledBuild = value)) }
}

private fun onShowManuallyInstalledBuildClick(settingsManager: SettingsManager): (Boolean) -> Unit = { value ->
    settingsManager.settings.update { it.copy(internal = it.internal.copy(showManuallyInstalledBuild = value)) }
}

/**
 * Navigation runs synchronously on the click, unlike the two link callbacks below, which launch
 * coroutines.
 */
private fun openNavigatorLink(navigator: Navigator): () -> Unit = {
    navigator.openInternalPage()
}

private fun openEventLogLink(statisticsManager: StatisticsManager): () -> Unit = {
    GlobalScope.launch { statisticsManager.openEventLogAction() }
}

/**
 * The dump and the snackbar run in one coroutine, so the snackbar always follows the dump.
 */
private fun forcedDumpLink(statisticsManager: StatisticsManager, snackbarManager: SnackbarManager): () -> Unit = {
    GlobalScope.launch { statisticsManager.forcedDumpAndSnackbar(snackbarManager) }
}
