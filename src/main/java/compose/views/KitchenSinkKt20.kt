/*
 * Renders a column holding a text input bound to remembered state, a small spacer, and secondary
 * text that joins a prefix with the typed value or, when nothing is typed, a fallback. Its display
 * strings come from a table built once when the object initializes. unpack splits a packed string
 * into length-prefixed chunks, prepareChars adjusts single-character chunks, and decodeString XORs
 * every character with the key combined with a mask that repeats every seven positions. The
 * composable only reads that table by fixed index.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText

import jewel.Input
import jewel.unit

internal object KitchenSinkKt20 {
    // Unpacked from two encoded blocks: the first opens with a 14-char chunk (key 18),
    // the second with a 28-char chunk (key 95); each later chunk is preceded by its length.
    private val strings: Array<String> = MutableList(12) { "" }.also {
        unpack("", 14, 18, it)
        unpack("", 28, 95, it)
    }.toTypedArray()

    @Composable
    public operator fun invoke(scope: RowScope): Unit {
        val textState: MutableState<String> = remember {
            mutableStateOf("")
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Input(
                value = textState.value,
                onValueChange = remember(textState) {
                    { value: String -> textState.value = value }
                },
                placeholder = strings[0],
                label = strings[7]
            )
            Spacer(modifier = Modifier.height(0.75.unit))
            val current = textState.value
            // An empty input shows the fallback entry instead of leaving the prefix with nothing
            // after it.
            val displayed = if (current.length == 0) {
                strings[11]
            } else {
                current
            }
            SecondaryText(
                text = strings[9] + displayed,
            )
        }
    }

    /**
     * The caller supplies the first chunk's length, and each later chunk is preceded by one
     * character whose code is its length. For example, with a first length of 3, characters 0 to 2
     * form chunk one; if the code at index 3 is 2, chunk two is characters 4 and 5. Decoded chunks
     * are appended to into in order, and the loop stops once start reaches the end.
     */
    private fun unpack(packed: String, firstLength: Int, key: Int, into: MutableList<String>) {
        var chunkLength = firstLength
        var start = 0
        while (packed.length > 0) {
            into.add(decodeString(key, prepareChars(packed.substring(start, start + chunkLength))))
            start += chunkLength
            if (start >= packed.length) {
                break
            }
            chunkLength = packed[start].code
            start++
        }
    }

    /**
     * Only a one-character array gets an extra XOR with 109 on its first character; longer arrays
     * pass through unchanged.
     */
    private fun prepareChars(encoded: String): CharArray {
        val chars = encoded.toCharArray()
        if (chars.size < 2) {
            val first: Int = chars[0].code
            val flipped = first xor 109
            chars[0] = flipped.toChar()
        }
        return chars
    }

    private fun decodeString(key: Int, value: CharArray): String {
        val length = value.size
        var index = 0
        while (length > index) {
            val current = value[index]
            // The mask depends on index modulo 7, so index 8 uses 21 and its character is XORed
            // with key xor 21.
            val mask = when (index % 7) {
                0 -> 44
                1 -> 21
                2 -> 109
                3 -> 73
                4 -> 54
                5 -> 51
                else -> 109
            }
            value[index] = (current.code xor (key xor mask)).toChar()
            ++index
        }
        val temp = String(value)
        // Interning returns the pooled canonical instance of the decoded text.
        return temp.intern()
    }

}
