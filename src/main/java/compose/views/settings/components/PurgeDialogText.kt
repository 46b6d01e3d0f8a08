/*
 * Shows the first of the class's stored texts, translated through i18n, as the purge dialog's
 * text. The companion's initializer unpacks the texts once: it splits a packed string into chunks,
 * runs each chunk through prepare and then decode, and fills a two-slot array in order.
 */
package compose.views.settings.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import org.xnap.commons.i18n.I18n

/**
 * The text of the dialog that purges the old versions of the tools.
 */
internal class PurgeDialogText(private val i18n: I18n) : @Composable () -> Unit {
    companion object {
        // Strings are kept encoded and decoded once when the class is loaded.
        private val texts: Array<String?> = run {
            val list = Array<String?>(2) { "" }
            val packed = ""
            val length = packed.length
            var idx = 0
            // This char code fixes the first chunk's length. Each later chunk's length is read
            // from the char just before it, and the loop steps over that char with start++.
            var chunkLength = '\u00e7'.code
            var start = -1
            while (length > 0) {
                start++
                list[idx++] = decode(13, prepare(packed.substring(start, start + chunkLength)))
                start += chunkLength
                // Stops once the position passes the end of the packed string, so a chunk is never
                // read past it.
                if (start >= length) {
                    break
                }
                chunkLength = packed[start].code
            }
            list
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // A one-character chunk gets an extra XOR with a fixed mask before the common
                // decoding.
                chars[0] = (chars[0].code xor 0x45).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // Each character is XORed with the seed combined with a key that repeats every
                // seven characters. intern makes equal results share one String instance.
                val key = when (i % 7) {
                    0 -> 115
                    1 -> 108
                    2 -> 47
                    3 -> 4
                    4 -> 19
                    5 -> 37
                    else -> 69
                }
                chars[i] = (chars[i].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    override fun invoke() {
        Text(
            text = i18n.tr(texts[0]),
        )
    }
}
