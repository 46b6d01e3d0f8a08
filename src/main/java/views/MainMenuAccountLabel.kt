/*
 * Renders a row label made of translated text, a quarter-unit gap and a 2-unit external-link icon.
 * The text key and the icon description both come from a string table in the companion object. The
 * table is built once, when the companion initialises. decodeBlock splits each encoded block into
 * length-prefixed chunks, unmaskSingle adjusts one-character chunks, and decode XORs every
 * character with the seed and a seven-entry key cycle.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.unit
import jewel.icons.Icon as Icons
import jewel.icons.icon.externalLink
import org.xnap.commons.i18n.I18n

internal class MainMenuAccountLabel(private val i18n: I18n) {
    @Composable
    operator fun invoke(scope: RowScope) {
        with(scope) {
            // Only this entry goes through i18n.tr; the icon description below is passed as it is.
            Text(i18n.tr(strings[2]))
            Spacer(Modifier.width(0.25.unit))
            Icon(Icons.externalLink, strings[3], Modifier.size(2.unit))
        }
    }

    companion object {
        private val KEYS = intArrayOf(126, 74, 91, 50, 56, 37, 91)

        // String table, stored as two encoded blocks with their own seeds
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = run {
            // Every slot starts non-null, so the unchecked cast below holds even when the blocks
            // fill fewer than four slots.
            val result = Array<String?>(4) { "" }
            // The second block starts at the slot index returned by the first, so the two blocks
            // fill the table in order.
            val next = decodeBlock("", 111, 15, result, 0)
            decodeBlock("", 102, 6, result, next)
            result as Array<String>
        }

        private fun unmaskSingle(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only one-character chunks get this extra XOR; longer chunks reach decode
                // unchanged.
                chars[0] = (chars[0].code xor 0x5b).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The key index wraps every seven characters, and the seed is folded in, e.g. with
                // seed 111 and KEYS[0] = 126 the first character is XORed with 17.
                chars[index] = (chars[index].code xor (seed xor KEYS[index % 7])).toChar()
            }
            return String(chars).intern()
        }

        // Each chunk is prefixed by the length of the following one; returns the next free slot in target
        private fun decodeBlock(encoded: String, seed: Int, firstLength: Int, target: Array<String?>, start: Int): Int {
            var count = start
            var chunkLength = firstLength
            // Starting at -1 lets the pre-increment land on 0 first, and later on the character
            // just after each length prefix.
            var index = -1
            while (encoded.length > 0) {
                index++
                target[count++] = decode(seed, unmaskSingle(encoded.substring(index, index + chunkLength)))
                index += chunkLength
                // index now sits on the next chunk's length prefix; running past the end means the
                // block is finished.
                if (index >= encoded.length) {
                    return count
                }
                // The prefix character's code is the next chunk's length, e.g. code 5 takes the
                // following five characters.
                chunkLength = encoded[index].code
            }
            return count
        }
    }
}
