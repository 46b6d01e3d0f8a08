/*
 * Shows a row text whose content comes from XOR-masked strings, built when the object is first
 * accessed. decodeChars applies a single-char mask before decodeString XORs each char in place
 * with the key and a positional constant. The result is then interned.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object KitchenSinkLambda40 {
    val strings = arrayOf(
        decodeString(
            70,
            decodeChars(
                ""
            )
        ), decodeString(
            70,
            decodeChars(
                    ""
            )
        )
    )

    @Composable
    operator fun invoke(scope: RowScope) {
        // Displays the second built entry.
        Text(text = strings[1])
    }

    fun decodeChars(string: String) = string.toCharArray().apply{
        // The 56 mask applies only when the input has exactly one char.
        if (size == 1) set(0, (get(0).code xor 56).toChar())
    }

    // XORs each char with the key and a constant chosen by its position
    fun decodeString(init:Int, chars:CharArray) = String(chars.apply {
            for (i in 0 until size) {
                // The constants cycle with period seven, so index 13 uses the same constant as
                // index 6.
                val cr:Int = when(i % 7){
                    0 ->  89
                    1 ->  41
                    2 ->  110
                    3 ->  104
                    4 ->  13
                    5 ->  107
                    else -> 56
                }
                 // For example, at index 0 the key is 70 xor 89 = 31.
                 chars[i] = (chars[i].code xor (init xor cr)).toChar()
            }
        }).intern()
}
