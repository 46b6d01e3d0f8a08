/*
 * Renders a dropdown menu entry, inside a row, that pairs a translated label with the project-hide
 * hotkey. The label and its argument pair are read by index from a companion string table. That
 * table is built once, when the companion is first used, by unpacking two packed tables and
 * joining their entries in order.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.tra
import compose.navigation.projectHide
import org.xnap.commons.i18n.I18n
import views.MenuItemWithHotkey

internal class HideDropdownItemContent(
    private val i18n: I18n
) {

    @Composable
    operator fun RowScope.invoke() {
        MenuItemWithHotkey(
            text = i18n.tra(
                labels[0],
                labels[1] to labels[3]
            ),
            hotkey = projectHide
        )
    }

    companion object {
        /**
         * The second table's entries follow the first's, so indexes 0, 1 and 3 may fall in either
         * part. The fallback applies only when both tables yield nothing, and its four slots keep
         * every index used above in range.
         */
        private val labels: Array<String> =
            (unpackStrings("", 0x1D, 3) + unpackStrings("", 0xF, 0x59)).ifEmpty { Array(4) { "" } }

        // The packed table holds chunks, each followed by a char giving the next chunk's length
        private fun unpackStrings(packed: String, firstLength: Int, key: Int): Array<String> {
            val result = ArrayList<String>()
            var length = firstLength
            var pos = -1
            while (packed.length > 0) {
                // With a first length of 3, pos goes from -1 to 0, positions 0 to 2 are read, pos
                // moves to 3, and the char at 3 becomes the next length. The next pass's increment
                // then skips that length char. An empty table never enters the loop.
                pos++
                result += decodeString(key, decodeChars(packed.substring(pos, pos + length)))
                pos += length
                if (pos >= packed.length) break
                length = packed[pos].code
            }
            return result.toTypedArray()
        }

        private fun decodeChars(s: String): CharArray {
            val cs = s.toCharArray()
            if (cs.size < 2) {
                // Only one-char chunks get this extra XOR. Longer chunks pass through unchanged.
                cs[0] = (cs[0].code xor 0x76).toChar()
            }
            return cs
        }

        private fun decodeString(i: Int, s: CharArray): String {
            for (j in s.indices) {
                val c = s[j]
                // Each char is XORed with the caller's key combined with a mask that repeats every
                // seven positions, so identical chars at different positions decode differently.
                val k = i xor when (j % 7) {
                    0 -> 0x12; 1 -> 0x5F; 2 -> 0x7D; 3 -> 0x2F; 4 -> 0x6D; 5 -> 0x6C; else -> 0x76
                }
                s[j] = (c.code xor k).toChar()
            }
            return String(s).intern()
        }
    }
}
