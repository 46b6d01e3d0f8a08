/*
 * Shows a translated label for the configuration section inside a row. Its text comes from slot 2
 * of a three-slot string table that the companion builds once at class load. The table is built by
 * splitting encoded text into length-prefixed chunks and XOR-decoding each chunk with key 67.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

class ConfigurationSectionLabel(
    private val i18n: I18n
) {

    @Composable
    operator fun invoke(context: RowScope) {
        Label(
            text = i18n.tr(strings[2])
        )
    }

    private companion object {
        // Encoded string table, decoded once when the class is loaded
        val strings: Array<String?> = decodeTable()

        /**
         * The first chunk is 11 characters long. Each following length is taken from the character
         * just after the previous chunk, and the loop stops once the offset reaches the end.
         */
        fun decodeTable(): Array<String?> {
            val table = Array<String?>(3) { "" }
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = '\u000b'.code
            var offset = -1
            while (length > 0) {
                offset++
                table[index++] = decode(67, prepare(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = encoded[offset].code
            }
            return table
        }

        /**
         * A chunk of a single character is first XORed with 0x30.
         */
        fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x30).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with 67 combined with a mask chosen by its position modulo 7.
         */
        fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 37
                    1 -> 8
                    2 -> 26
                    3 -> 27
                    4 -> 110
                    5 -> 67
                    else -> 48
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
