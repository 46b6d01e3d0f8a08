/*
 * Shows a loader labelled with the translation of entry 2 from a string table that the companion
 * decodes once, when it first loads. unpack cuts the packed text into chunks, and prepare and
 * decode turn each chunk into text.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader
import org.xnap.commons.i18n.I18n

class ConnectingLoader(private val i18n: I18n) {
    companion object {
        /**
         * If unpacking yields no entries, a list of three empty strings is used instead, so
         * reading index 2 does not fail.
         */
        private val strings = unpack("", ' ', 110).ifEmpty { List(3) { "" } }.toTypedArray()

        // Strings are stored encoded as length-prefixed chunks and decoded on class load.
        private fun unpack(packed: String, firstChunk: Char, seed: Int): List<String> {
            val result = ArrayList<String>()
            var chunkLength = firstChunk.code
            // Starts at -1 because each pass first steps past a length character, and the first
            // chunk has none: its length is firstChunk. For example, length 2 over "ab", char 1,
            // "c" yields "ab", reads 1 at offset 2, then takes "c" from offset 3.
            var offset = -1
            while (packed.length > 0) {
                offset++
                result += decode(seed, prepare(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            return result
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x3e).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val key = when (i % 7) {
                    0 -> 103
                    1 -> 29
                    2 -> 75
                    3 -> 32
                    4 -> 57
                    5 -> 53
                    else -> 62
                }
                // The key depends only on i % 7, so positions 0, 7 and 14 share a key.
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Loader(i18n.tr(strings[2]))
    }
}
