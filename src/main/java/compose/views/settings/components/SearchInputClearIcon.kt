/*
 * Draws an icon button that clears the search input, tinted with the placeholder colour. Its click
 * handler comes from searchClearAction and is cached by remember against the onValueChange
 * callback. Its content description is slot 0 of a string table that the companion fills once, on
 * class load, by unpacking length-prefixed chunks and unscrambling each one.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue

import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.clear

class SearchInputClearIcon(
    private val onValueChange: (TextFieldValue) -> Unit,
    private val placeholderColor: Color
) {

    @Composable
    operator fun invoke() = IconButton(
        icon = Icon.clear,
        iconSize = 1.5.unit,
        2.unit,
        contentDescription = strings[0],
        onClick = remember(onValueChange) { searchClearAction(onValueChange) },
        tint = placeholderColor,
    )

    companion object {
        private val strings = Array(2) { "" }

        init {
            // Scrambled string table; every chunk after the first is prefixed by its length.
            val packed = ""
            var index = 0
            // Example: with a first length of 5, the first chunk is chars 0..4, char 5 holds the
            // next length, and the offset then steps past it.
            var chunkLength = '\u0005'.code
            var offset = -1
            while (packed.length > 0) {
                offset++
                strings[index++] = unscramble(9, unmaskSingle(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) break
                chunkLength = packed[offset].code
            }
        }

        private fun unmaskSingle(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x1a).toChar()
            }
            return chars
        }

        private fun unscramble(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val mask = when (position % 7) {
                    0 -> 7
                    1 -> 35
                    2 -> 21
                    3 -> 51
                    4 -> 101
                    5 -> 27
                    else -> 26
                }
                // With key 9, position 8 uses mask 35, so that char is xored with 42; xoring again
                // with the same value restores it.
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
