/*
 * Shows one text value rebuilt from a masked string when the object is first initialized.
 * decodeChars alters only a one-char input, with 113. decodeString then XORs each char with 81
 * combined with a positional constant and interns the result.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object KitchenSinkLambda41 {
    /**
     * Computed once, not on each recomposition.
     */
    val text = decodeString(
        81,
        decodeChars(
            ""
                )
            )

    @Composable
    operator fun invoke() {
        Text(text)
    }

    fun decodeChars(string: String) = string.toCharArray().apply{
        if (size == 1) set(0, (get(0).code xor 113).toChar())
    }

    // XORs each char with the key and a constant chosen by its position
    fun decodeString(init:Int, chars:CharArray) = String(chars.apply {
            for (i in 0 until size) {
                val cr:Int = when(i % 7){
                    0 ->  85
                    1 ->  91
                    2 ->  88
                    3 ->  7
                    4 ->  42
                    5 ->  40
                    else -> 113
                }
                 // For example, at index 0 the key is 81 xor 85 = 4.
                 chars[i] = (chars[i].code xor (init xor cr)).toChar()
            }
        }).intern()
}
