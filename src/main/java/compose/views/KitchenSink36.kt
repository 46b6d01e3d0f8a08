/*
 * Shows a tab switch of five titled tabs, two of them disabled, and keeps the selected tab in
 * remembered state that is updated when a tab is picked. The titles come from a string array built
 * once when the file loads, by XORing chunks of text with a per-blob key and a repeating
 * seven-value mask.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import jewel.unit

@Composable
fun RowScope.KitchenSink36() {
    // Remembered so the selection survives recomposition; it starts on the first tab.
    val selectedIndexState = remember { mutableStateOf(0) }

    // Titles are taken from the array out of order, and each index must be below 8.
    val items = listOf(
        TabSwitchItemTitleImpl(title = strings[0], scrollable = false) {
        },
        TabSwitchItemTitleImpl(title = strings[2], scrollable = false) {
        },
        TabSwitchItemTitleImpl(title = strings[1], scrollable = false, enabled = false) {
        },
        TabSwitchItemTitleImpl(title = strings[3], scrollable = false) {
        },
        TabSwitchItemTitleImpl(title = strings[6], scrollable = false, enabled = false) {
        }
    )
    TabSwitch(
        items = items,
        selectedIndex = selectedIndexState.value,
        onTabSelected = { index, _ ->
            selectedIndexState.value = index
        },
        unit = 0.unit
    )
}

private val strings: Array<String> = decodeStrings()

// Each blob is a sequence of chunks, every chunk after the first prefixed by its length;
// the first blob is decoded with key 32, the second with key 67.
private fun decodeStrings(): Array<String> {
    // Slots that decoding never fills keep their initial value, so requireNoNulls cannot fail on
    // them.
    val result = Array<String?>(8) { "" }
    var count = 0
    for ((data, key) in listOf("" to 32, "" to 67)) {
        var index = 0
        var chunkLength = 5
        while (data.length > 0) {
            result[count++] = decodeChunk(key, toChars(data.substring(index, index + chunkLength)))
            index += chunkLength
            if (index >= data.length) break
            // The character before each later chunk gives that chunk's length, and is skipped by
            // the next step.
            chunkLength = data[index].code
            index++
        }
    }
    return result.requireNoNulls()
}

private fun toChars(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        // A one-character chunk gets an extra XOR with 0x14 before the main decoding.
        chars[0] = (chars[0].code xor 0x14).toChar()
    }
    return chars
}

private fun decodeChunk(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 36
            1 -> 20
            2 -> 118
            3 -> 97
            4 -> 69
            5 -> 114
            else -> 20
        }
        // Each char is XORed with key xor mask; for example, key 32 at position 0 uses 32 xor 36 =
        // 4.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Interned, so equal titles share one String instance.
    return String(chars).intern()
}
