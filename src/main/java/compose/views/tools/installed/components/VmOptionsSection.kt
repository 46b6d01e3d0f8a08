/*
 * Lays out the VM options section as two description entries: a translated text, then the link
 * row. The file also holds the table builder that both sections use. decodeStringTable walks
 * length-prefixed entries and hands each one to decodeEntry, which XORs its chars and interns the
 * result.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.form.DescriptionEntry

import org.xnap.commons.i18n.I18n

private val vmOptionsSectionStrings: Array<String?> =
    decodeStringTable("", '2', 3, 83, intArrayOf(15, 78, 18, 24, 109, 26, 32), 0x20)

@Composable
fun ColumnScope.VmOptionsSection(
    i18n: I18n,
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    tool: ApplicationManagerModelLocalEntryModel,
    osIntegration: OSIntegrationManager
) {
    // The text is slot 1 of this file's own table, passed through i18n.tr for translation.
    DescriptionEntry(i18n.tr(vmOptionsSectionStrings[1]))
    DescriptionEntry {
        VmOptionsLinkRow(i18n, statisticsManager, applicationManager, tool, osIntegration)
    }
}

/**
 * Rebuilds a packed string table: each entry is preceded by its length, and every char
 * is XOR-ed with key ^ masks[index % 7] (single-char entries get an extra XOR first).
 */
internal fun decodeStringTable(
    packed: String,
    firstLength: Char,
    count: Int,
    key: Int,
    masks: IntArray,
    singleCharMask: Int
): Array<String?> {
    // Every slot starts as an empty string, so any slot beyond the last entry found in packed
    // keeps that value.
    val table = Array<String?>(count) { "" }
    var index = 0
    var length = firstLength.code
    var offset = -1
    // The first entry has no length char in packed; its length comes from firstLength, and each
    // later entry's length is the char just before it. Example with firstLength 3: chars 0 to 2
    // form entry 0, char 3 holds the next length, and entry 1 starts at char 4, which the offset++
    // here steps past.
    while (packed.length > 0) {
        offset++
        table[index++] = decodeEntry(key, masks, singleCharMask, packed.substring(offset, offset + length))
        offset += length
        if (offset >= packed.length) {
            break
        }
        length = packed[offset].code
    }
    return table
}

private fun decodeEntry(key: Int, masks: IntArray, singleCharMask: Int, entry: String): String {
    val chars = entry.toCharArray()
    // An entry of one char gets an extra XOR with singleCharMask before the per-position XOR
    // below.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (i in chars.indices) {
        // The per-position mask cycles through the first seven values of masks and is combined
        // with key.
        chars[i] = (chars[i].code xor (key xor masks[i % 7])).toChar()
    }
    // The result is interned, so equal entries share one String instance.
    return String(chars).intern()
}
