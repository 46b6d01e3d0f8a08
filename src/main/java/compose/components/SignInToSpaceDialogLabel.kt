/*
 * Shows a Jewel label whose text comes from a table of strings and is translated through the
 * injected I18n. The table is built once, when the companion object loads. Chunks are cut from an
 * encoded string by length, passed through a per-chunk character step, then XOR-masked with a
 * seven-step pattern and interned.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

internal class
SignInToSpaceDialogLabel(private val i18n: I18n) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Reads only the third of the table's three slots and passes it through i18n.tr before
        // showing it.
        Label(i18n.tr(labelTexts[2]))
    }

    companion object {
        // Texts are stored encrypted as length-prefixed chunks and decoded once
        private val labelTexts: Array<String> = run {
            val texts = Array(3) { "" }
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = 28
            var position = -1
            while (length > 0) {
                position++
                texts[index++] = decryptText(67, toKeyedChars(encoded.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) break
                chunkLength = encoded[position].code
            }
            texts
        }

        private fun toKeyedChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only a one-char chunk has its char XORed with 0x56. Longer chunks come back
                // unchanged.
                chars[0] = (chars[0].code xor 0x56).toChar()
            }
            return chars
        }

        private fun decryptText(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 29
                    1 -> 104
                    2 -> 122
                    3 -> 34
                    4 -> 66
                    5 -> 24
                    else -> 86
                }
                // The mask cycles every seven chars. With key 67 at i = 0, each char is XORed with
                // 67 xor 29 = 94.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
