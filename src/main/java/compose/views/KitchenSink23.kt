package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object KitchenSink23 {
    @Composable
    @Suppress("unused")
    fun invoke(scope: RowScope) {
        Button(
            text = strings[1],
            onClick = {},
        )
    }

    // Strings are stored as length-prefixed chunks of XOR-encoded text.
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> = Array(2) { "" } // the table's data is absent from this source: its entries stay empty

    private fun unmaskSingle(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x7b).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 46
                1 -> 90
                2 -> 88
                3 -> 45
                4 -> 17
                5 -> 57
                else -> 123
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
