/*
 * Shows a disabled input row whose text and shared label/placeholder come from a three-entry table
 * decoded once at file initialisation. It uses the same length-prefixed walk and XOR scheme as the
 * other input views, but with key 2 and its own masks.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import jewel.Input

internal val plainInput: @Composable RowScope.() -> Unit = {
    Input(text, onValueChange = {}, enabled = false, label = label, placeholder = label)
}

// Packed table: every entry after the first is preceded by a char holding its length.
private val strings: Array<String> = run {
    val packed = ""
    val result = Array(3) { "" }
    var count = 0
    // Example: the first slice is chars 0 to 10, index becomes 11, the char there gives the next
    // length, and reading resumes at 12.
    var length = 11
    var index = 0
    while (packed.length > 0) {
        result[count++] = decode(2, toChars(packed.substring(index, index + length)))
        index += length
        if (index >= packed.length) break
        length = packed[index].code
        index++
    }
    result
}

private val label = strings[1]
private val text = strings[2]

private fun toChars(value: String): CharArray {
    val chars = value.toCharArray()
    // single characters get an extra mask
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x75).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    val mask = intArrayOf(100, 123, 13, 65, 17, 116, 117)
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    return String(chars).intern()
}
