/*
 * Renders a link button whose label comes from tra, given four strings and the update's version,
 * and runs onClick when the button is pressed. The four strings come from two unpack calls, each
 * with its own seed and first chunk length, and are decoded once in the companion.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.i18n.tra
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

/**
 * A composable representing a self-update link
 *
 * @param[i18n] The i18n instance for string localization
 * @param[selfUpdates] The information about the self-update
 * @param[onClick] The action to perform when the link is clicked
 */
class SelfUpdateLink(
    private val i18n: I18n,
    private val selfUpdates: UpdateInfo,
    private val onClick: () -> Unit,
) {

    @Composable
    operator fun invoke() {
        // Entry 0 goes first to tra, followed by two pairs: entry 1 with entry 3, and entry 2 with
        // the update's version.
        LinkButton(
            i18n.tra(strings[0],strings[1] to strings[3], strings[2] to selfUpdates.version ),
            onClick
        )
    }

    private companion object {
        /**
         * The two unpacked lists are joined before the emptiness check, so four empty strings are
         * used only when both lists are empty.
         */
        private val strings = (unpack("", '!', 95) + unpack("", '\u0007', 18)).ifEmpty { List(4) { "" } }.toTypedArray()

        // Strings are stored encoded as length-prefixed chunks and decoded on class load.
        private fun unpack(packed: String, firstChunk: Char, seed: Int): List<String> {
            val result = ArrayList<String>()
            var chunkLength = firstChunk.code
            var offset = -1
            while (packed.length > 0) {
                offset++
                result += decode(seed, prepare(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) {
                    break
                }
                // Each later chunk's length is the char code at offset. For example, code 5 means
                // the next five characters form one string.
                chunkLength = packed[offset].code
            }
            return result
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x72).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val key = when (i % 7) {
                    0 -> 50
                    1 -> 39
                    2 -> 115
                    3 -> 28
                    4 -> 29
                    5 -> 68
                    else -> 114
                }
                // Because the key cycles with period 7, positions 1, 8 and 15 are XORed with the
                // same value.
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

}
