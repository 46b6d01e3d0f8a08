/*
 * Acts as a string callback that writes each value it receives into the MutableState given at
 * construction, the same update the remembered lambda in KitchenSinkKt20 performs. It carries its
 * own copy of the chunk decoder, with its own masks.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkKt21Lambda111(
    private val textState: MutableState<String>,
) : (String) -> Unit {
    // Name of the invoke parameter, kept in encoded form.
    private val parameterName: String = decodeString(122, prepareChars(""))

    public override operator fun invoke(value: String) {
        textState.value = value
    }

    private fun prepareChars(encoded: String): CharArray {
        val chars = encoded.toCharArray()
        // Exactly one character triggers the extra XOR with 91.
        if (chars.size == 1) {
            val first: Int = chars[0].code
            val flipped = first xor 91
            chars[0] = flipped.toChar()
        }
        return chars
    }

    private fun decodeString(key: Int, value: CharArray): String {
        val length = value.size
        var index = 0
        while (length > index) {
            val current = value[index]
            // The effective XOR is key xor mask, so with key 122 at index 0 each character is
            // XORed with 122 xor 125, which is 7.
            val mask = when (index % 7) {
                0 -> 125
                1 -> 37
                2 -> 35
                3 -> 40
                4 -> 5
                5 -> 30
                else -> 91
            }
            value[index] = (current.code xor (key xor mask)).toChar()
            ++index
        }
        val temp = String(value)
        return temp.intern()
    }

}
