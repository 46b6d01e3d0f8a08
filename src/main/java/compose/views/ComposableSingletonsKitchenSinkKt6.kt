/*
 * Provides a composable that draws a LinkButton with a no-op click handler, labelled from slot 1
 * of a string table. The table is built once, when the object initialises, from packed text whose
 * chunks each follow a one-character length. Each chunk is passed through toXorChars and then
 * decode with key 28, and its result is stored in the next slot. invoke reads only that stored
 * entry.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.LinkButton

internal object ComposableSingletonsKitchenSinkKt6 {
    // Packed data is a sequence of chunks, each followed by the length of the next one
    private val decodedStrings: Array<String?> = run {
        val strings = Array<String?>(2) { "" }
        var index = 0
        val encoded = ""
        val length = encoded.length
        var chunkLength = 11
        var position = -1
        while (length > 0) {
            // Incrementing before slicing skips the length character; starting at -1 makes the
            // first chunk begin at index 0 with the preset length of 11.
            position++
            val myDecodedString = decode(28, toXorChars(encoded.substring(position, position + chunkLength)))
            strings[index++] = myDecodedString
            position += chunkLength
            // Leaving here at the end of the data keeps the next line from indexing past the last
            // character.
            if (position >= length)
                break
            chunkLength = encoded[position].code
        }
        strings
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        LinkButton(decodedStrings[1]!!, {})
    }

    private fun toXorChars(encodedString: String): CharArray {
        val c = encodedString.toCharArray()
        val l = c.size
        if (l < 2)
            c[0] = (c[0].code xor 66).toChar()

        return c
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // Index 2 picks mask 126, so that character is XORed with 28 xor 126 = 98; the masks
            // repeat every seven indices.
            val mask = when (index % 7) {
                0 -> 40
                1 -> 20
                2 -> 126
                3 -> 23
                4 -> 97
                5 -> 109
                else -> 66
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
