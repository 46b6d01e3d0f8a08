/*
 * A dismiss handler for the kitchen-sink dialog. When it is invoked with a UIGenerator, it sets
 * the shared visibility state to false, so the dialog hides on the next recomposition. The
 * generator argument is ignored.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

class KitchenSinkDialogCancel(
    private val dialogVisibleState: MutableState<Boolean>
) : (UIGenerator) -> Unit {
    /**
     * Computed once at construction and never read by invoke.
     */
    private val generatorName = decodeString(0x73, decodeChars(""))

    override fun invoke(generator: UIGenerator) {
        dialogVisibleState.value = false
    }

    private fun decodeChars(encoded: String): CharArray {
        val chars = encoded.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x0f).toChar()
        }
        return chars
    }

    private fun decodeString(seed: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val keyByte = when (i % 7) {
                0 -> 0x73
                1 -> 0x35
                2 -> 0x13
                3 -> 0x3a
                4 -> 0x3d
                5 -> 0x2e
                else -> 0x0f
            }
            // Each char is XORed with seed XOR a key chosen by index mod 7. With seed 0x73,
            // positions 0, 7 and 14 get 0x73 XOR 0x73 = 0 and stay unchanged.
            val decoded = chars[i].code xor (seed xor keyByte)
            chars[i] = decoded.toChar()
        }
        return String(chars).intern()
    }
}
