/*
 * A second dismiss handler for the kitchen-sink dialog. On invoke it writes false into the shared
 * visibility state, which hides the dialog. It makes no use of the UIGenerator it receives.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

class KitchenSinkDialogClose(
    private val dialogVisibleState: MutableState<Boolean>
) : (UIGenerator) -> Unit {
    /**
     * Built once when the object is constructed; invoke never uses it.
     */
    private val generatorName = decodeString(0x56, decodeChars(""))

    override fun invoke(generator: UIGenerator) {
        dialogVisibleState.value = false
    }

    private fun decodeChars(encoded: String): CharArray {
        val chars = encoded.toCharArray()
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x45).toChar()
        }
        return chars
    }

    private fun decodeString(seed: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val keyByte = when (i % 7) {
                0 -> 0x06
                1 -> 0x15
                2 -> 0x7c
                3 -> 0x3b
                4 -> 0x77
                5 -> 0x57
                else -> 0x45
            }
            // The key cycles every 7 positions and is combined with the seed. For example, at
            // index 1 the mask is 0x56 XOR 0x15 = 0x43, and at index 6 it is 0x56 XOR 0x45 = 0x13.
            val decoded = chars[i].code xor (seed xor keyByte)
            chars[i] = decoded.toChar()
        }
        return String(chars).intern()
    }
}
