package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object ComposableSingletonsKitchenSinkKt47 {
    // Packed data is a sequence of chunks, each followed by the length of the next one
    private val decodedStrings: Array<String?> = Array(2) { "" } // the table's data is absent from this source: its entries stay empty

    @Composable
    operator fun invoke(scope: RowScope) {
        Button(decodedStrings[0]!!, {}, primary = true)
    }

    private fun toXorChars(encodedString: String): CharArray {
        val c = encodedString.toCharArray()
        val l = c.size
        if (l < 2)
            c[0] = (c[0].code xor 55).toChar()

        return c
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 50
                1 -> 54
                2 -> 38
                3 -> 22
                4 -> 105
                5 -> 63
                else -> 55
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
