/*
 * Builds the collapsible settings section for an installed tool entry, taking i18n, settings,
 * statistics, application-manager and OS-integration objects from composition locals. Each control
 * reads from the entry model and writes changes back only through application-manager calls keyed
 * by the entry's itemId, so new values appear once the model updates. The IntelliJ-specific block
 * and the Windows-only run-as-admin toggle are shown conditionally. normalizeXmx turns heap
 * settings into MiB for display and comparison, and both string arrays are built when the file
 * loads by decodeStrings.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.Field
import compose.components.form.PathInput
import compose.components.form.DefaultFieldPaddings
import compose.components.form.LabelEntry
import jewel.Label
import jewel.unit

private val strings = decodeStrings(
    6,
    arrayOf("", ""),
    intArrayOf(28, 13),
    intArrayOf(75, 67),
    intArrayOf(7, 121, 31, 2, 80, 102, 41),
    0x29
)

private val sectionStrings = decodeStrings(
    13,
    arrayOf("", ""),
    intArrayOf(50, 33),
    intArrayOf(36, 44),
    intArrayOf(75, 33, 86, 48, 121, 61, 80),
    0x50
)

@Composable
fun ConfigurationSection(model: ApplicationManagerModelLocalEntryModel) {
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val settingsManager = LocalSettingsManager.current
    // Collected as state so a change to the shell-script settings recomposes this section.
    val settings = settingsManager.settings.collectAsState()

    CollapsibleSection(
        i18n.tr(strings[4]),
        onExpand = { uiGenerator ->
            statisticsManager.logger.logVararg(Fus.Counters.UI.toolSettings) { Fus.Labels.UI.generator to uiGenerator }
        }
    ) {
        val os = LocalOsIntegration.current
        val applicationManager = LocalApplicationManager.current
        // The first field drops its top padding and keeps the default start, end and bottom
        // padding, resolved for a fixed left-to-right direction.
        Field(
            paddings = PaddingValues(
                start = DefaultFieldPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = 0.unit,
                end = DefaultFieldPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = DefaultFieldPaddings.calculateBottomPadding()
            )
        ) {
            VersionSelector(model, i18n, applicationManager)
        }

        Field(
            label = { LocationLabel(i18n) },
            description = { LocationDescription(model, i18n) },
            trailingAction = { LocationActions(i18n, os, model) }
        ) {
            LocationPath(model)
        }

        if (OS.isWindows) {
            BooleanPreference(
                text = i18n.tr(sectionStrings[5]),
                value = model.settings?.runAsAdmin ?: false,
                onChange = {
                    applicationManager.setRunAsAdmin(model.itemId, it)
                }
            )
        }

        model.settingsModel.intellij?.let { intellijConfig ->
            val memoryInput = remember(intellijConfig.xmx) {
                mutableStateOf(normalizeXmx(intellijConfig.xmx ?: intellijConfig.defaultXmx).toString())
            }
            var isValid = remember { mutableStateOf(true) }
            Field(
                label = { LabelEntry { Label(i18n.tr(sectionStrings[8], normalizeXmx(intellijConfig.defaultXmx))) } }
            ) {
                SpinBox(
                    value = memoryInput.value,
                    onValueChange = {
                        memoryInput.value = it
                    },
                    onConfirm = {
                        if (!isValid.value) {
                            // Invalid input is ignored entirely, leaving the typed text in place
                            // rather than resetting it.
                            return@SpinBox
                        }
                        memoryInput.value.toLongOrNull()?.let { input ->
                            if (normalizeXmx(intellijConfig.defaultXmx) < input) {
                                // A value above the default needs confirmation: with defaultXmx
                                // "2048m", typing "4096" takes this path, while "1024" goes
                                // straight to setXmx.
                                applicationManager.confirmXmxOverDefault(model.itemId, memoryInput.value)
                                return@let
                            }
                            applicationManager.setXmx(model.itemId, memoryInput.value)
                        }
                        memoryInput.value = normalizeXmx(intellijConfig.xmx ?: intellijConfig.defaultXmx).toString()
                    },
                    onValidationChange = {
                        isValid.value = it
                    },
                    isNumber = true,
                )
            }

            PathInput(
                label = i18n.tr(sectionStrings[9]),
                description = i18n.tr(sectionStrings[11]),
                filePickerLabel = i18n.tr("Browse"),
                path = intellijConfig.dataLocation,
                onValueChange = {
                    applicationManager.setDataLocation(model.itemId, it)
                },
            )

            Field(
                trailingAction = { RevertSettings(i18n, statisticsManager, applicationManager, model, os) }
            ) {
                RevertSettingsLabel(i18n)
            }
        }

        // Shell-script settings appear for entries with IntelliJ settings, or whose feed item's
        // application type equals one of the section strings.
        if (model.settingsModel.intellij != null || model.feedItem.applicationType == sectionStrings[3]) {
            val shellScripts = settings.value.shellScripts
            val scriptsEnabled = shellScripts.enabled
            Field(
                trailingAction = { ShellScriptsHeader(scriptsEnabled, i18n, statisticsManager) }
            ) {
                ShellScriptsSettings(scriptsEnabled, model, i18n, settings, applicationManager)
            }
        }
    }
}

// Converts an -Xmx value (plain bytes or with a k, m or g suffix) to MiB; unparsable values give 0.
internal fun normalizeXmx(xmx: String): Long {
    // A bare number is bytes, and integer division truncates: 1073741824 gives 1024, while
    // anything under 1048576 gives 0.
    xmx.toLongOrNull()?.let { return it / 1048576 }
    if (xmx.endsWith('k', ignoreCase = true)) {
        // Kilobytes also truncate, so "512k" gives 0 and "2048k" gives 2.
        return (xmx.trimEnd('k', 'K').toLongOrNull() ?: 0L) / 1024
    }
    if (xmx.endsWith('g', ignoreCase = true)) {
        // "2g" gives 2048.
        return (xmx.trimEnd('g', 'G').toLongOrNull() ?: 0L) * 1024
    }
    if (xmx.endsWith('m', ignoreCase = true)) {
        return xmx.trimEnd('m', 'M').toLongOrNull() ?: 0L
    }
    // Reaching here means the first parse already failed, so this returns 0.
    return xmx.toLongOrNull() ?: 0L
}

// Splits each data block into chunks whose length is stored in the char preceding the chunk, then decodes each chunk.
private fun decodeStrings(
    size: Int,
    blocks: Array<String>,
    firstLengths: IntArray,
    keys: IntArray,
    xorTable: IntArray,
    singleCharMask: Int
): Array<String> {
    // Slots are filled in order across all blocks, so chunks from a later block follow those from
    // earlier ones.
    val result = Array(size) { "" }
    var index = 0
    for (block in blocks.indices) {
        val data = blocks[block]
        var length = firstLengths[block]
        var offset = 0
        // An empty block yields no chunks and consumes no slots.
        while (data.length > 0) {
            result[index++] = decodeString(keys[block], data.substring(offset, offset + length), xorTable, singleCharMask)
            offset += length
            if (offset >= data.length) {
                break
            }
            // The character after each chunk holds the next chunk's length as its code, so a
            // 3-char first chunk is followed by a length char at offset 3 and the next chunk
            // starts at offset 4.
            length = data[offset].code
            offset++
        }
    }
    return result
}

private fun decodeString(key: Int, value: String, xorTable: IntArray, singleCharMask: Int): String {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        // A value of one character gets an extra XOR with the mask before the keyed pass.
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (i in chars.indices) {
        // Each character is XORed with the block key combined with a table entry chosen by
        // position modulo 7, so the table repeats every 7 characters.
        chars[i] = (chars[i].code xor (key xor xorTable[i % 7])).toChar()
    }
    // Interned so equal strings share one instance.
    return String(chars).intern()
}
