/*
 * Shows a row button whose label comes from XOR-masked text, rebuilt once when the object is first
 * used. decodeChars runs first, as an argument, and changes only one-char input. decodeString then
 * masks every char in place and interns the result.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object KitchenSinkLambda4 {
    val strings = arrayOf(
        decodeString(
            51,
            decodeChars(
	""
            )
        ), decodeString(
            51,
            decodeChars(
	""
            )
        )
    )

    @Composable
    operator fun invoke(scope: RowScope) {
        Button(onClick = {}, text = strings[1])
    }

    fun decodeChars(string: String) = string.toCharArray().apply{
        // Only a length-one array gets this extra mask of 96. Longer arrays pass through
        // unchanged.
        if (size == 1) set(0, (get(0).code xor 96).toChar())
    }

    // XORs each char with the key and a constant chosen by its position
    fun decodeString(init:Int, chars:CharArray) = String(chars.apply {
            for (i in 0 until size) {
                // The mask repeats every seven chars. For example, index 7 uses 90 again, like
                // index 0.
                val cr:Int = when(i % 7){
                    0 ->  90
                    1 ->  67
                    2 ->  120
                    3 ->  40
                    4 ->  47
                    5 ->  37
                    else -> 96
                }
                 // The effective key is init xor cr, for example 51 xor 90 = 105 at index 0. XOR
                 // with the same key restores the char.
                 chars[i] = (chars[i].code xor (init xor cr)).toChar()
            }
        }).intern()
}
