/*
 * Builds the settings panel for one installed tool and writes each change back to that tool's
 * channel settings. Each control reads its current value from the tool model and hands edits to
 * the application manager in a launched coroutine. The uninstall link and the uninstall dialog
 * share one piece of remembered state, so a click on the link opens the dialog. Screen text comes
 * from three private string tables, each decoded once by its own pair of helper functions.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.i18n.tra
import kotlinx.coroutines.launch

import compose.components.ToolUninstallInfo
import compose.components.UninstallToolDialog
import compose.components.form.BooleanPreference
import compose.components.form.FORM_ON_INPUT_EVENT_DELAY
import compose.components.form.Field
import compose.components.form.LabelEntry

import jewel.Label
import jewel.NoIndication
import jewel.RadioButtonGroup
import jewel.RadioItem
import jewel.unit
import jewel.LocalOnInputEventDelay

import navigation.LocalNavigator

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.WARNING_TEXT_COLOR

/**
 *
 * Tool specific settings.
 *
 */
@Composable
fun ToolSettings(tool: ApplicationManagerModelLocalEntryModel) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    // Null means the uninstall dialog is hidden; a non-null value names the tool the dialog asks
    // about.
    var uninstallingToolState by remember { mutableStateOf<ToolUninstallInfo?>(null) }
    // Confirming clears the state and navigates back, since this screen belongs to the tool being
    // removed; dismissing only clears the state.
    UninstallToolDialog(uninstallingToolState, {
        uninstallingToolState = null
        navigator.back()
    }, { uninstallingToolState = null })
    XmxConfirmationDialog()
    // Gives every form field below the shared input event delay, so rapid toggles are spread out
    // before they reach the save calls.
    CompositionLocalProvider(LocalOnInputEventDelay provides FORM_ON_INPUT_EVENT_DELAY) {
        // The test is written as != true so that a tool with no settings at all still shows these
        // preferences; only tools marked as installed via link hide them.
        if (tool.settings?.installedViaLink != true) {
            BooleanPreference(
                i18n.tr(preferenceStrings[4]),
                tool.settings?.installAutomatically ?: false,
                { checked ->
                    applicationManager.launch {
                        // Keeps the other existing settings and changes only installAutomatically;
                        // without existing settings it saves a fresh ChannelSettings holding just
                        // this flag.
                        applicationManager.saveChannelSettings(
                            tool.feedItem.applicationType,
                            tool.channelId,
                            tool.settings?.copy(installAutomatically = checked)
                                ?: ChannelSettings(installAutomatically = checked)
                        )
                    }
                }
            )
            // A choice needs at least two levels; with a single quality level the whole field is
            // left out.
            if (tool.filter.quality.levels.size > 1) {
                Field(label = {
                    LabelEntry {
                        Label(i18n.tr(qualityLabelStrings[1]))
                    }
                }) {
                    // Levels are compared with the last one by order, so with orders 0, 1 and 2
                    // only the level with order 2 is drawn in the warning color.
                    val lastLevel = tool.filter.quality.levels.last()
                    RadioButtonGroup(
                        tool.filter.quality.levels.map { level ->
                            RadioItem(
                                level.item.name,
                                level,
                                level.item.description,
                                if (level.item.order != lastLevel.item.order) null else WARNING_TEXT_COLOR.current
                            )
                        },
                        tool.filter.quality.levels.firstOrNull { it.selected },
                        Modifier.padding(start = 20.dp)
                    ) { level ->
                        applicationManager.launch {
                            // Copies the nested filter rather than replacing it, so the major
                            // version setting survives a quality change.
                            val settings = tool.settings ?: ChannelSettings()
                            applicationManager.saveChannelSettings(
                                tool.feedItem.applicationType,
                                tool.channelId,
                                settings.copy(filter = settings.filter.copy(quality = level.appQuality))
                            )
                        }
                    }
                }
            }
            // Checked pins the filter to the feed's current major version, and unchecked stores
            // null to remove the pin.
            BooleanPreference(
                i18n.tra(preferenceStrings[0], preferenceStrings[5] to tool.feedItem.majorVersion.name),
                tool.filter.majorVersion.selected,
                { checked ->
                    applicationManager.launch {
                        val settings = tool.settings ?: ChannelSettings()
                        applicationManager.saveChannelSettings(
                            tool.feedItem.applicationType,
                            tool.channelId,
                            settings.copy(
                                filter = settings.filter.copy(
                                    majorVersion = if (checked) tool.feedItem.majorVersion else null
                                )
                            )
                        )
                    }
                },
                description = i18n.tr(preferenceStrings[2])
            )
        }
        // Stays inside the provider so configuration fields get the same input delay, and it is
        // shown even when the preferences above are hidden.
        ConfigurationSection(tool)
    }
    // Remembered so that the clickable keeps the same interaction source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Text(
        i18n.tr(toolSettingsStrings[0]),
        Modifier.padding(start = APP_HORIZONTAL_PADDING, top = 3.unit)
            .clickable(interactionSource, NoIndication, role = Role.Button) {
                // The statistics event is logged before the state changes, so every click on the
                // link is counted even if the dialog is later dismissed.
                statisticsManager.logger.logVararg(Fus.Counters.UI.toolSettings) {
                    action = FusEnums.UIAction.UNINSTALL
                    generator = FusEnums.UIGenerator.MOUSE
                }
                // Setting this state causes a recomposition that shows the dialog declared at the
                // top.
                uninstallingToolState = ToolUninstallInfo(tool.feedItem.name, tool.feedItem.applicationType, tool.channelId)
            }
            .pointerHoverIcon(PointerIconDefaults.Hand),
        MaterialTheme.colors.onError
    )
}

// Encoded string table of the screen, built from two length-prefixed segments.
private val toolSettingsStrings: Array<String> = Array(9) { "" }.also { table ->
    var index = 0
    var data = ""
    var length = "".length
    var size = '\n'.code
    // Starts at -1 because each pass first steps forward by one. In the first segment that step
    // lands on index 0; after that it skips the length character of the next entry.
    var position = -1
    var key = 5
    var lastSegment = false
    while (data.length > 0) {
        // Example with size 10: position becomes 0, substring(0, 10) is decoded, and position
        // moves to 10. If 10 is still below length, data[10] gives the size of the next entry,
        // which is then read starting at 11.
        position++
        table[index++] = decodeToolSettingsString(key, decodeToolSettingsChars(data.substring(position, position + size)))
        position += size
        if (position < length) {
            size = data[position].code
        } else if (lastSegment) {
            break
        } else {
            // When the first segment runs out, the loop switches to the second segment with its
            // own starting size and key. After the second segment the loop stops instead.
            data = ""
            length = "".length
            size = '\u0015'.code
            position = -1
            key = 122
            lastSegment = true
        }
    }
}

/**
 * Applies an extra XOR to one-character entries before the shared per-character step.
 */
private fun decodeToolSettingsChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x69).toChar()
    }
    return chars
}

private fun decodeToolSettingsString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven characters, so characters 0 and 7 use the same value.
        val mask = when (index % 7) {
            0 -> 39
            1 -> 86
            2 -> 93
            3 -> 104
            4 -> 118
            5 -> 97
            else -> 105
        }
        // Each character is XORed with the segment key combined with the position mask. Because
        // XOR undoes itself, applying the same key and mask again gives the stored character back.
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interned so that the returned string is the pooled instance with equal contents.
    return String(chars).intern()
}

// Encoded string table of the preference section, built from two length-prefixed segments.
private val preferenceStrings: Array<String> = Array(6) { "" }.also { table ->
    var index = 0
    var data = ""
    var length = "".length
    var size = '\u0016'.code
    var position = -1
    var key = 23
    var lastSegment = false
    // Same walk as the screen table, but it starts with its own size and key and switches to a
    // second segment with a new size and key.
    while (data.length > 0) {
        position++
        table[index++] = decodePreferenceString(key, decodePreferenceChars(data.substring(position, position + size)))
        position += size
        if (position < length) {
            size = data[position].code
        } else if (lastSegment) {
            break
        } else {
            data = ""
            length = "".length
            size = '\u001d'.code
            position = -1
            key = 85
            lastSegment = true
        }
    }
}

private fun decodePreferenceChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x4a).toChar()
    }
    return chars
}

/**
 * The decoding matches the screen table's, but this one uses its own seven masks.
 */
private fun decodePreferenceString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 22
            1 -> 66
            2 -> 84
            3 -> 123
            4 -> 30
            5 -> 21
            else -> 74
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

// Encoded string table of the quality label, built from one length-prefixed segment.
private val qualityLabelStrings: Array<String> = Array(3) { "" }.also { table ->
    var index = 0
    val data = ""
    val length = "".length
    var size = '\u0014'.code
    var position = -1
    // This table has only one segment, so running past length ends the loop at once with no
    // switch. Every entry is decoded with the fixed key 62.
    while (data.length > 0) {
        position++
        table[index++] = decodeQualityLabelString(62, decodeQualityLabelChars(data.substring(position, position + size)))
        position += size
        if (position >= length) {
            break
        }
        size = data[position].code
    }
}

/**
 * The single-character adjustment here uses this table's own constant.
 */
private fun decodeQualityLabelChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x77).toChar()
    }
    return chars
}

/**
 * The seven-step mask cycle here is specific to the quality label table.
 */
private fun decodeQualityLabelString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 29
            1 -> 123
            2 -> 17
            3 -> 31
            4 -> 101
            5 -> 105
            else -> 119
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
