/*
 * Draws the search icon button, whose click runs a MouseActivateAction built from the activate
 * callback; remember keeps that action until the callback changes. Its content description is
 * translated from slot 1 of a two-slot table that the companion unpacks on class load, using first
 * chunk length 37 and key 30.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.fus.FusEnums

import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.search

import org.xnap.commons.i18n.I18n

class SearchInputSearchIcon(
    private val i18n: I18n,
    private val activate: (Boolean, FusEnums.UIGenerator) -> Unit
) {
    @Composable
    operator fun invoke() = IconButton(
        icon = Icon.search,
        iconSize = 2.unit,
        3.unit,
        contentDescription = i18n.tr(strings[1]),
        onClick = remember(activate) { MouseActivateAction(activate) })

    companion object {
        private val strings = Array(2) { "" }

        init {
            // Scrambled string table; every chunk after the first is prefixed by its length.
            val packed = ""
            var index = 0
            // '%' is char code 37, the length of the first chunk, which has no prefix of its own.
            var chunkLength = '%'.code
            var offset = -1
            while (packed.length > 0) {
                offset++
                strings[index++] = unscramble(30, unmaskSingle(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                // Stops once the offset passes the last chunk, so no length char is read beyond
                // the end.
                if (offset >= packed.length) break
                chunkLength = packed[offset].code
            }
        }

        private fun unmaskSingle(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x73).toChar()
            }
            return chars
        }

        private fun unscramble(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val mask = when (position % 7) {
                    0 -> 17
                    1 -> 22
                    2 -> 79
                    3 -> 50
                    4 -> 25
                    5 -> 8
                    else -> 115
                }
                // With key 30, position 6 falls to the else mask 115, so that char is xored with
                // 109.
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
