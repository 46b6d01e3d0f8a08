/*
 * Shows a single button whose label is entry 1 of a strings table. The table is filled once in
 * init by XOR-decoding length-prefixed chunks from one blob with key 56, and the button's click
 * handler does nothing.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import jewel.Button

@Suppress("UNCHECKED_CAST")
object KitchenSink45 {

    private val strings: Array<String>

    init {
        val decoded = Array<String?>(2) { "" }
        var count = 0
        // Strings are stored as length-prefixed chunks in one blob.
        val blob = ""
        var chunkLength = '\u000b'.code
        var pos = -1
        while (blob.length > 0) {
            // Skips the length character, so each chunk starts just after it and the first length
            // is 11.
            pos++
            decoded[count++] = decodeString(56, splitToChars(blob.substring(pos, pos + chunkLength)))
            pos += chunkLength
            if (pos >= blob.length) {
                break
            }
            chunkLength = blob[pos].code
        }
        strings = decoded as Array<String>
    }

    @Composable
    fun invoke(scope: RowScope) {
        Button(strings[1], {})
    }

    private fun splitToChars(s: String): CharArray {
        val chars = s.toCharArray()
        // A one-character chunk is first flipped with 0x10.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x10).toChar()
        }
        return chars
    }

    private fun decodeString(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 68
                1 -> 92
                2 -> 5
                3 -> 92
                4 -> 14
                5 -> 101
                else -> 16
            }
            // With key 56 at index 0, 56 xor 68 gives 124, and the mask repeats every seven
            // characters.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
