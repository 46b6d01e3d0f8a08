/*
 * Shows a Button labelled with strings[1] whose click does nothing. The labels are decoded lazily
 * from one blob of length-prefixed chunks with key 10, each chunk first going through
 * unmaskSingle.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object KitchenSink23 {
    @Composable
    @Suppress("unused")
    fun invoke(scope: RowScope) {
        Button(
            text = strings[1],
            onClick = {},
        )
    }

    // Strings are stored as length-prefixed chunks of XOR-encoded text.
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> by lazy {
        val decoded = Array<String?>(2) { "" }
        var count = 0
        val blob = ""
        val length = "".length
        var chunkLength = '\u000b'.code
        var offset = -1
        while (length > 0) {
            offset++
            decoded[count++] = decode(10, unmaskSingle(blob.substring(offset, offset + chunkLength)))
            offset += chunkLength
            // Past the blob's end the loop stops; otherwise the character at offset is the next
            // chunk length, skipped by the next increment.
            if (offset >= length) {
                break
            }
            chunkLength = blob[offset].code
        }
        decoded as Array<String>
    }

    private fun unmaskSingle(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        if (chars.size < 2) {
            // Only one-character chunks get this extra XOR with 0x7b.
            chars[0] = (chars[0].code xor 0x7b).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 46
                1 -> 90
                2 -> 88
                3 -> 45
                4 -> 17
                5 -> 57
                else -> 123
            }
            // With key 10, index 0 uses 10 xor 46 = 36, and the masks repeat every seven
            // characters.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
