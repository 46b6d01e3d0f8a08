/*
 * Renders a loader labelled with a translated entry from this class's own string table, using the
 * ambient text style, as column content for the sign-in dialog.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable

import org.xnap.commons.i18n.I18n

class SignInToSpaceDialogLoader(private val i18n: I18n) : ColumnScopeContent {

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        Loader(i18n.tr(strings[1]), style = LocalTextStyle.current)
    }

    private companion object {
        // String table unpacked from two scrambled, length-prefixed segments at class load.
        val strings: Array<String> = MutableList(4) { "" }.apply {
            unpack("", 22, 114, this)
            unpack("", 15, 23, this)
        }.toTypedArray()

        /**
         * Walks packed segment by segment: for example, with firstLength 3 and packed "abc", a
         * char of code 2, then "de", it appends "abc", reads 2 from index 3, appends "de" and
         * stops at index 6. On an empty string the loop never runs.
         */
        fun unpack(packed: String, firstLength: Int, key: Int, into: MutableList<String>) {
            var start = 0
            var length = firstLength
            while (packed.isNotEmpty()) {
                into += descramble(key, packed.substring(start, start + length))
                start += length
                if (start >= packed.length) {
                    break
                }
                // The length char is consumed by the increment below and belongs to no segment.
                length = packed[start].code
                start++
            }
        }

        /**
         * XORs each char with key xor a mask chosen by index mod 7, so applying it twice with the
         * same key restores the input; one-char values get one extra fixed XOR first.
         */
        fun descramble(key: Int, value: String): String {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x17).toChar()
            }
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 52
                    1 -> 7
                    2 -> 55
                    3 -> 115
                    4 -> 116
                    5 -> 73
                    else -> 23
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // Interning returns the pooled instance, so equal decoded strings share one object.
            return String(chars).intern()
        }
    }
}
