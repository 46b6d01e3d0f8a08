/*
 * Lays out a baseline-aligned row holding a translated label and, in secondary style, the Escape
 * hotkey text. It is a BoxScope extension, so it must run inside a box scope. The label comes from
 * slot 2 of a string table that the companion fills on class load from two packed tables, each
 * with its own key, with the second continuing at the slot where the first ended.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey

import jewel.unit

import org.xnap.commons.i18n.I18n
import java.awt.event.KeyEvent

class SearchInputRowContent(
    private val i18n: I18n
) {
    @Composable
    operator fun BoxScope.invoke() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Both children align by baseline, so their texts share a line despite differing
            // styles; the end padding separates them.
            Text(
                text = i18n.tr(strings[2]),
                modifier = Modifier.alignByBaseline().padding(end = 1.unit)
            )
            SecondaryText(
                text = Hotkey.stringify(key = KeyEvent.VK_ESCAPE),
                modifier = Modifier.alignByBaseline()
            )
        }
    }

    companion object {
        private val strings = Array(8) { "" }

        init {
            // Two scrambled string tables, each with its own key.
            val next = unpack("", '\u0010'.code, 100, 0)
            // The first call starts at slot 0 with a 16-char first chunk and key 100; its return
            // value is where this call, with first length 50 and key 25, begins.
            unpack("", '2'.code, 25, next)
        }

        // Every chunk after the first is prefixed by its length; returns the next free slot.
        private fun unpack(packed: String, firstLength: Int, key: Int, start: Int): Int {
            var index = start
            var chunkLength = firstLength
            // Starting at -1 lets the increment at the top of each pass land on index 0 first, and
            // on later passes step over each length char.
            var offset = -1
            while (packed.length > 0) {
                offset++
                strings[index++] = unscramble(key, unmaskSingle(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= packed.length) return index
                chunkLength = packed[offset].code
            }
            return index
        }

        private fun unmaskSingle(text: String): CharArray {
            val chars = text.toCharArray()
            // Only a one-character chunk gets this extra xor; longer chunks pass through
            // unchanged.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x44).toChar()
            }
            return chars
        }

        private fun unscramble(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val mask = when (position % 7) {
                    0 -> 119
                    1 -> 123
                    2 -> 12
                    3 -> 83
                    4 -> 52
                    5 -> 17
                    else -> 68
                }
                // With key 25, position 3 uses mask 83, so that char is xored with 74.
                chars[position] = (chars[position].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
