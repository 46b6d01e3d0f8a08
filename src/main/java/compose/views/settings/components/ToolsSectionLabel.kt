/*
 * Shows a translated text label whose key comes from a string table built once, when the companion
 * object loads, by splitting a packed literal into length-prefixed chunks and transforming each
 * chunk's characters.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

internal class ToolsSectionLabel(private val i18n: I18n) {
    @Composable
    public operator fun invoke(): Unit {
        // Passes the second table entry to i18n.tr as the key to translate.
        Text(i18n.tr(strings[1]))
    }

    private companion object {
        private val strings: Array<String> = unpackStrings()

        // Splits the packed literal into length-prefixed chunks and decodes each one.
        private fun unpackStrings(): Array<String> {
            // Every slot starts as an empty string, so any slot no chunk reaches stays empty.
            val result = Array<String?>(2) { "" }
            var index = 0
            val packed = ""
            val length = packed.length
            // The first chunk's length comes from this character's code; each later length is read
            // from the character just after the previous chunk.
            var chunkLength = '2'.code
            var offset = -1
            while (length > 0) {
                // Moves past the length character, or from -1 to 0 on the first pass, so the
                // substring starts at the chunk's data.
                offset++
                result[index++] = decode(117, prepare(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // A single-character chunk gets this extra XOR before the shared decode step.
                chars[0] = (chars[0].code xor 0x2f).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The key repeats every seven positions, and each character is XORed with the seed
                // combined with its key.
                val key = when (i % 7) {
                    0 -> 4
                    1 -> 85
                    2 -> 42
                    3 -> 39
                    4 -> 62
                    5 -> 97
                    else -> 47
                }
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }
    }
}
