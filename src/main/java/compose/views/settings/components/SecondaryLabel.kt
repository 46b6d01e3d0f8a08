/*
 * Builds a small string table at load time from a packed, length-prefixed source, XOR-decoding
 * each segment, and the SecondaryLabel composable shows the first entry, translated through I18n,
 * as secondary text.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable

import compose.components.decorations.SecondaryText

import org.xnap.commons.i18n.I18n

private val packedStrings = ""

// Unpacks the length-prefixed segments of the encoded string table
private val stringTable: Array<String?> = run {
    val table = Array<String?>(2) { "" }
    var slot = 0
    val length = packedStrings.length
    // The first segment's length is fixed at 9, and each later segment's length is read from the
    // char just after the previous segment.
    var segmentLength = '\t'.code
    var position = -1
    while (length > 0) {
        // This steps past the length char, or on the first pass moves from -1 to index 0.
        position++
        table[slot++] = decodeString(1, prepareChars(packedStrings.substring(position, position + segmentLength)))
        position += segmentLength
        if (position >= length) {
            break
        }
        segmentLength = packedStrings[position].code
    }
    table
}

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // A single-char segment gets an extra XOR with 0x7e before the general decoding.
        chars[0] = (chars[0].code xor 0x7e).toChar()
    }
    return chars
}

// XORs every char with the seed and a key that cycles over seven values
private fun decodeString(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val key = when (index % 7) {
            0 -> 45
            1 -> 91
            2 -> 36
            3 -> 118
            4 -> 100
            5 -> 54
            else -> 126
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}

@Composable
internal fun SecondaryLabel(i18n: I18n) {
    SecondaryText(i18n.tr(stringTable[0]))
}
