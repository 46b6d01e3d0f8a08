/*
 * Provides a composable that draws a disabled primary Jewel button, labelled from slot 1 of a
 * two-entry table. The table is unpacked once, when the object initialises: chunks are sliced from
 * the packed text, and each chunk's length is read from the character just before it. Each chunk
 * passes through toXorChars and then decode with key 91, and the result is stored in the next
 * slot. invoke does no decoding; it only reads the stored label.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object ComposableSingletonsKitchenSinkKt48 {
    // Packed data is a sequence of chunks, each followed by the length of the next one
    private val decodedStrings: Array<String?> = run {
        val strings = Array<String?>(2) { "" }
        var index = 0
        val encoded = ""
        val length = encoded.length
        var chunkLength = 11
        var position = -1
        while (length > 0) {
            // Starting at -1 and incrementing first skips the length character, so the first chunk
            // begins at index 0 and uses the preset length of 11.
            position++
            val myDecodedString = decode(91, toXorChars(encoded.substring(position, position + chunkLength)))
            strings[index++] = myDecodedString
            position += chunkLength
            // Stopping once position reaches the end keeps the loop from reading a length
            // character beyond the data.
            if (position >= length)
                break
            chunkLength = encoded[position].code
        }
        strings
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        Button(decodedStrings[1]!!, {}, enabled = false, primary = true)
    }

    private fun toXorChars(encodedString: String): CharArray {
        val c = encodedString.toCharArray()
        val l = c.size
        if (l < 2)
            c[0] = (c[0].code xor 102).toChar()

        return c
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The seven masks cycle by index: index 1 picks 108, so that character is XORed with
            // 91 xor 108 = 55.
            val mask = when (index % 7) {
                0 -> 106
                1 -> 108
                2 -> 20
                3 -> 42
                4 -> 72
                5 -> 86
                else -> 102
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
