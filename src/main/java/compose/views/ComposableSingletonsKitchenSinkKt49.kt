package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object ComposableSingletonsKitchenSinkKt49 {
    // Packed data is a sequence of chunks, each followed by the length of the next one
    private val decodedStrings: Array<String?> = Array(2) { "" } // the table's data is absent from this source: its entries stay empty

    @Composable
    operator fun invoke(scope: RowScope) {
        Button(decodedStrings[0]!!, {}, secondary = true)
    }

    private fun toXorChars(encodedString: String): CharArray {
        val c = encodedString.toCharArray()
        val l = c.size
        if (l < 2)
            c[0] = (c[0].code xor 114).toChar()

        return c
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 109
                1 -> 99
                2 -> 58
                3 -> 26
                4 -> 42
                5 -> 90
                else -> 114
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
