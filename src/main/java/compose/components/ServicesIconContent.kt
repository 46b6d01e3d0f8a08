/*
 * Shows a service's icon from its data URL at the requested square size. Its translated
 * description comes from tra, using the table's first entry and a pair that joins the second entry
 * with the service name. The table is filled once when the class loads by decodeStrings, which
 * slices chunks and passes each through unmask and then decode with key 18.
 */
package compose.components

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.i18n.tra
import jewel.ImageFromDataUrl
import org.xnap.commons.i18n.I18n

class ServicesIconContent(private val serviceInfo: ServiceInfo, private val i18n: I18n) {

    @Composable
    operator fun invoke(size: Dp) {
        ImageFromDataUrl(
            serviceInfo.iconUrl, i18n.tra(strings[0], strings[1] to serviceInfo.name), Modifier.size(size)
        )
    }

    companion object {
        // Encoded string table, decoded once when the class is loaded
        private val strings: Array<String> = decodeStrings()

        @Suppress("UNCHECKED_CAST")
        private fun decodeStrings(): Array<String> {
            val data = ""
            val result = Array<String?>(2) { "" }
            var count = 0
            var offset = 0
            // The first chunk is 16 chars, and each later chunk's length is the char code just
            // before it. The loop breaks once offset reaches the end.
            var length = 16
            // Chunks are stored back to back; each following chunk is prefixed by its length
            while (data.isNotEmpty()) {
                result[count++] = decode(18, unmask(data.substring(offset, offset + length)))
                offset += length
                if (offset >= data.length) break
                length = data[offset].code
                offset++
            }
            return result as Array<String>
        }

        private fun unmask(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // Only a one-char chunk gets this extra xor with 0x78.
                chars[0] = (chars[0].code xor 0x78).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // Worked: index 3 gives 3 % 7 = 3 and mask 3, so with key 18 that char is xored
                // with 18 xor 3 = 17.
                val mask = when (index % 7) {
                    0 -> 47
                    1 -> 43
                    2 -> 116
                    3 -> 3
                    4 -> 101
                    5 -> 62
                    else -> 120
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
