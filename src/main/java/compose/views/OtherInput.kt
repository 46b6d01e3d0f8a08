/*
 * Shows a read-only input row whose value, label and placeholder come from a table decoded once at
 * file initialisation. The table is unpacked as length-prefixed slices, each run through toChars
 * and then decode.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import jewel.Input

/**
 * Reads text and disabled only when invoked, so the table is ready by then; edits are ignored.
 */
internal val otherInput: @Composable RowScope.() -> Unit = {
    Input(text, onValueChange = {}, readOnly = true, label = disabled, placeholder = disabled)
}

// Packed table: every entry after the first is preceded by a char holding its length.
private val strings: Array<String> = run {
    val packed = ""
    val result = Array(3) { "" }
    var count = 0
    var length = 14
    var index = 0
    while (packed.length > 0) {
        result[count++] = decode(50, toChars(packed.substring(index, index + length)))
        index += length
        if (index >= packed.length) break
        length = packed[index].code
        index++
    }
    result
}

private val disabled = strings[2]
private val text = strings[0]

private fun toChars(value: String): CharArray {
    val chars = value.toCharArray()
    // single characters get an extra mask
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x31).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    val mask = intArrayOf(125, 111, 66, 46, 84, 108, 49)
    for (index in chars.indices) {
        // The masks repeat every seven chars, each XORed with key first; intern returns the shared
        // canonical string.
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    return String(chars).intern()
}
