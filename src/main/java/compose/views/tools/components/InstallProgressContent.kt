/*
 * Renders a cancel link for a running action, with its label taken from a table that the companion
 * object builds once. The companion splits packed data into length-prefixed chunks. It XORs each
 * chunk with a per-segment key and a seven-step mask cycle, then interns the result. The
 * composable reads entry 6, translates it through the given I18n and calls cancel on the
 * ActionProgress when clicked. After composing, it records a marker through the shared guard
 * functions if none is set yet.
 */
package compose.views.tools.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.ActionProgress

import compose.components.LinkButton

import jewel.unit

import org.xnap.commons.i18n.I18n

internal class InstallProgressContent(
    private val i18n: I18n,
    private val progress: ActionProgress
) {
    companion object {
        // Unpacks the label table from two packed segments, each chunk prefixed by its length.
        private fun decodeLabels(): Array<String?> {
            // Eight slots start as non-null empty strings; count moves up once per decoded chunk,
            // so a ninth chunk would go past the array end.
            val out = Array<String?>(8) { "" }
            var count = 0
            var data = ""
            var length = data.length
            // The first chunk's length is given here as a character code; each later length is
            // read from the character just after the previous chunk.
            var chunk = '\u000f'.code
            var pos = -1
            var key = 89
            var secondPart = false
            while (length > 0) {
                // pos rests on a length character or at -1, so one step lands on the chunk's first
                // character.
                pos++
                out[count++] = decode(key, prepare(data.substring(pos, pos + chunk)))
                pos += chunk
                // If data remains, pos now points at the next length character; otherwise the loop
                // moves to the second segment with its own first length and key, and stops after
                // that segment ends.
                if (pos < length) {
                    chunk = data[pos].code
                    continue
                }
                if (secondPart) break
                data = ""
                length = data.length
                chunk = 6
                pos = -1
                key = 45
                secondPart = true
            }
            return out
        }

        private fun prepare(s: String): CharArray {
            val cs = s.toCharArray()
            // Only a one-character chunk gets this extra XOR with 0x38 before the shared decode;
            // longer chunks pass through unchanged.
            if (cs.size < 2) cs[0] = (cs[0].code xor 0x38).toChar()
            return cs
        }

        private fun decode(key: Int, cs: CharArray): String {
            for (idx in cs.indices) {
                // The mask cycles by position and is combined with the segment key, so with key 89
                // the character at index 1 is XORed with 89 xor 1 = 88.
                val mask = when (idx % 7) {
                    0 -> 31
                    1 -> 1
                    2 -> 117
                    3 -> 68
                    4 -> 42
                    5 -> 87
                    else -> 56
                }
                cs[idx] = (cs[idx].code xor (key xor mask)).toChar()
            }
            return String(cs).intern()
        }

        /**
         * Built when the companion is first used, so every instance shares this table.
         */
        private val labels: Array<String?> = decodeLabels()
    }

    @Composable
    fun AnimatedVisibilityScope.invoke() {
        Row {
            Spacer(Modifier.width(2.5.unit))
            val text = i18n.tr(labels[6])
            LinkButton(text = text, onClick = {
                progress.cancel()
            })
        }

        // The one-slot array is set only when no guard exists, so later recompositions keep
        // whatever array is already there.
        if (currentGuard() == null) updateGuard(arrayOfNulls(1))
    }
}
