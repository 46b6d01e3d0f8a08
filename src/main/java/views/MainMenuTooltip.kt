/*
 * Renders a settings icon wrapped in a tooltip. The tooltip text and the icon description are each
 * produced by i18n.tra from a key plus one named pair. The two come from separate companion
 * tables, and each table has its own seed, seven-entry key array and single-character mask. Both
 * tables share one decodeBlock. Unlike the other menu files, this decodeBlock always fills its
 * table from slot 0 and returns nothing.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.tra
import compose.jewel.TooltipArea
import jewel.Icon
import jewel.unit
import jewel.icons.Icon as Icons
import jewel.icons.icon.settings
import org.xnap.commons.i18n.I18n

internal class MainMenuTooltip(
    private val i18n: I18n
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // The tooltip pair maps strings[2] to strings[1]; the icon pair maps iconStrings[1] to
        // iconStrings[2], so the index order differs between the two.
        TooltipArea(
            tooltipText = i18n.tra(strings[0], strings[2] to strings[1]),
            content = {
                Icon(
                    Icons.settings,
                    i18n.tra(iconStrings[0], iconStrings[1] to iconStrings[2]),
                    2.25.unit,
                    3.unit
                )
            }
        )
    }

    companion object {
        private val TOOLTIP_KEYS = intArrayOf(3, 96, 121, 63, 104, 48, 3)
        private val ICON_KEYS = intArrayOf(37, 29, 107, 82, 94, 48, 77)

        // String tables of the tooltip and of the icon, each with its own seed and keys
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = run {
            val result = Array<String?>(3) { "" }
            // Seed 97 with mask 3; for example, the first character of a chunk is XORed with 97
            // xor 3 = 98.
            decodeBlock("", 97, 16, 3, TOOLTIP_KEYS, result)
            result as Array<String>
        }

        @Suppress("UNCHECKED_CAST")
        private val iconStrings: Array<String> = run {
            val result = Array<String?>(3) { "" }
            // Seed 52 with mask 0x4d and ICON_KEYS; the first character is XORed with 52 xor 37 =
            // 17.
            decodeBlock("", 52, 16, 0x4d, ICON_KEYS, result)
            result as Array<String>
        }

        private fun unmaskSingle(text: String, mask: Int): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only one-character chunks take the mask; longer ones pass unchanged.
                chars[0] = (chars[0].code xor mask).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray, keys: IntArray): String {
            for (index in chars.indices) {
                // keys[index % 7] cycles through the chosen array, so index 7 reuses keys[0].
                chars[index] = (chars[index].code xor (seed xor keys[index % 7])).toChar()
            }
            return String(chars).intern()
        }

        // Each chunk is prefixed by the length of the following one
        private fun decodeBlock(encoded: String, seed: Int, firstLength: Int, mask: Int, keys: IntArray, target: Array<String?>) {
            // Each table is filled from slot 0, since every table here has just one block.
            var count = 0
            var chunkLength = firstLength
            var index = -1
            while (encoded.length > 0) {
                index++
                target[count++] = decode(seed, unmaskSingle(encoded.substring(index, index + chunkLength), mask), keys)
                index += chunkLength
                if (index >= encoded.length) {
                    return
                }
                // The prefix character's code gives the next chunk's length, read right after the
                // previous chunk ends.
                chunkLength = encoded[index].code
            }
        }
    }
}
