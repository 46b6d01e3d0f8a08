/*
 * Adapts a MutableState holding a Theme into a one-argument function, so calling it with a theme
 * stores that theme as the state's new value, where Compose readers of the state will see it. The
 * companion holds a string computed once, when the companion initialises, by running text through
 * toXorChars and then decode with key 33.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.Theme
import kotlin.jvm.internal.Lambda

internal class ComposableSingletonsKitchenSinkKt8_1_1(
    internal val selectedState: MutableState<Theme>,
) : Lambda<Unit>(1), Function1<Theme, Unit> {
    override fun invoke(theme: Theme) {
        selectedState.value = theme
    }

    companion object {
        private val myDecodedString2 = decode(33, toXorChars(""))

        private fun toXorChars(encodedString: String): CharArray {
            val c = encodedString.toCharArray()
            val l = c.size
            // Only a single-character array has its first character XORed with 21, so empty or
            // longer input passes through unchanged.
            if (l == 1)
                c[0] = (c[0].code xor 21).toChar()

            return c
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // Index 3 picks mask 43, so that character is XORed with 33 xor 43 = 10; the masks
                // repeat every seven characters.
                val mask = when (index % 7) {
                    0 -> 94
                    1 -> 15
                    2 -> 91
                    3 -> 43
                    4 -> 83
                    5 -> 51
                    else -> 21
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
