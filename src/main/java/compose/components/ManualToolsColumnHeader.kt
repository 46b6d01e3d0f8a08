/*
 * Column header for manually installed tools, showing how many entries model.manual holds and a
 * translated detail line. Visibility uses the enforced override when it is set and the stored
 * preference otherwise, then inverts it. The detail text is the i18n translation of entry 0 of a
 * string table that the companion builds once at class load.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import org.xnap.commons.i18n.I18n

class ManualToolsColumnHeader(
    val model: ModelJson,
    val enforcedManualToolsVisibility: MutableState<Boolean?>,
    val storage: State<Storage>,
    val i18n: I18n
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        ColumnHeader(
            count = model.manual.size,
            visible = !(enforcedManualToolsVisibility.value
                ?: storage.value.displayManuallyInstalledTools),
            detail = {
                Text(i18n.tr(strings[0]))
            }
        )
    }

    private companion object {
        // encoded string table; entry 0 is the header's i18n key
        private val strings: Array<String?>

        init {
            val encoded = ""
            val decoded = Array<String?>(2) { "" }
            var count = 0
            val length = encoded.length
            // The first chunk length comes from this literal. Every later length is read from the
            // character just before its chunk.
            var chunkLength = '\u0012'.code
            var position = -1
            while (length > 0) {
                // The pre-increment skips the length character, which is why position starts at
                // -1.
                position++
                decoded[count++] = decode(66, prepare(encoded.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) {
                    break
                }
                // When input remains, the character at the current position holds the next chunk's
                // length.
                chunkLength = encoded[position].code
            }
            strings = decoded
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only single-character chunks get this extra xor before decode runs.
                chars[0] = (chars[0].code xor 0x14).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles with period 7 over the character index, and each mask is
                // combined with key before the xor.
                val mask = when (index % 7) {
                    0 -> 18
                    1 -> 57
                    2 -> 110
                    3 -> 58
                    4 -> 104
                    5 -> 56
                    else -> 20
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

}
