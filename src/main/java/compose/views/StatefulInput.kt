/*
 * Shows an editable input that keeps its text across recompositions and flags an error while the
 * text is empty. Its label and hint come from one five-slot array, filled from two packed tables
 * that are each walked by length prefix and decoded with their own key.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import jewel.Input

internal val statefulInput: @Composable RowScope.() -> Unit = {
    val inputState = remember { mutableStateOf("") }

    Input(
        inputState.value, onValueChange = { inputState.value = it }, label = label,
        placeholder = hint, isError = inputState.value.isEmpty()
    )
}

// Two packed tables, each decoded with its own key. Every entry after the first
// of a table is preceded by a char holding its length.
private val strings: Array<String> = run {
    val result = Array(5) { "" }
    var count = 0
    // count is shared across both tables, so the second table's entries follow the first's; each
    // tuple gives packed text, first entry length and key.
    for ((packed, firstLength, key) in listOf(Triple("", 15, 17), Triple("", 33, 61))) {
        var length = firstLength
        var index = 0
        while (packed.length > 0) {
            result[count++] = decode(key, toChars(packed.substring(index, index + length)))
            index += length
            if (index >= packed.length) break
            length = packed[index].code
            index++
        }
    }
    result
}

private val label = strings[0]
private val hint = strings[2]

private fun toChars(value: String): CharArray {
    val chars = value.toCharArray()
    // single characters get an extra mask
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x1f).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    val mask = intArrayOf(50, 58, 93, 54, 101, 9, 31)
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    return String(chars).intern()
}
