/*
 * Composable that shows one translated label, taken from a string table built once when the
 * companion is initialized; the table is unpacked by splitting length-prefixed chunks, then
 * XOR-decoding each chunk.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import org.xnap.commons.i18n.I18n

internal class ToolsListKtInstalledToolMenu11(
    private val i18n: I18n
){
    companion object {
        // Splits the packed, length-prefixed string table and unmasks each entry
        private val labels: Array<String> = run {
            var count = 0
            val array = Array(2) { "" }
            val packed = ""
            val length = packed.length
            // The first entry spans indices 0 to 20; the char at 21 holds the next length, so the
            // next entry starts at 22.
            var chunk = 21
            var i = -1
            while (length > 0) {
                i++
                array[count++] = decode(3, unmask(packed.substring(i, i + chunk)))
                i += chunk
                if (i >= length) break
                chunk = packed[i].code
            }
            array
        }

        private fun unmask(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x57).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // Keys repeat every seven characters, so index 9 uses the same key as index 2.
                val key = when (index % 7) {
                    0 -> 29
                    1 -> 4
                    2 -> 105
                    3 -> 106
                    4 -> 3
                    5 -> 48
                    else -> 87
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }


    @Composable
    operator fun invoke() {
        // Passes the second decoded entry through I18n for translation.
        Text(i18n.tr(labels[1]))
    }
}
