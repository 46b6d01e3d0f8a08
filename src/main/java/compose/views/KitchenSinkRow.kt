/*
 * Lays out a column of tagged text with an inline help icon and, once a tagged part is clicked,
 * shows the value it reported below a spacer, joined to another table entry. The strings come from
 * a private table filled by two unpack passes with different keys and first lengths. The second
 * pass starts where the first stopped. toChars and decode each use their own XOR constants.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.TaggedText

import jewel.unit

@Composable
fun RowScope.KitchenSinkRow() {
    // remember keeps the last clicked value across recompositions until a new click replaces it.
    var clickedUrlState by remember { mutableStateOf("") }
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Table entry 1 is the key under which TaggedText can place the icon composable inline.
        val content = mapOf(strings[1] to @Composable { KitchenSinkIcon(Modifier) })
        TaggedText(strings[8], onClick = { clickedUrlState = it }, inlineContent = content)
        // Nothing more is drawn until a click has reported a non-empty value.
        if (clickedUrlState.length > 0) {
            Spacer(modifier = Modifier.height(1.unit))
            Text(clickedUrlState + strings[9])
        }
    }
}

private val strings: Array<String> = Array<String>(11) { "" }.also {
    // next is the slot after the last entry the first pass wrote, so the second pass appends
    // rather than overwriting.
    val next = unpack(it, 0, "", '8'.code, 87)
    unpack(it, next, "", '\u000c'.code, 16)
}

// Splits the packed text into chunks, each led by its length, and stores the decoded chunks from start on.
private fun unpack(target: Array<String>, start: Int, packed: String, firstLength: Int, key: Int): Int {
    var index = start
    var chunkLength = firstLength
    var offset = -1
    while (packed.length > 0) {
        offset++
        target[index++] = decode(key, toChars(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= packed.length) {
            return index
        }
        chunkLength = packed[offset].code
    }
    return index
}

private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // A one-character chunk is XORed with 0x5e here before decode applies its mask.
        chars[0] = (chars[0].code xor 0x5e).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // With seven masks in the cycle, index 3 or 10 uses 124, so that character is XORed with
        // key xor 124.
        val mask = when (index % 7) {
            0 -> 58
            1 -> 80
            2 -> 78
            3 -> 124
            4 -> 47
            5 -> 83
            else -> 94
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern makes equal decoded strings share one instance.
    return String(chars).intern()
}
