package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object ComposableSingletonsKitchenSinkKt34 {
  private val labels: Array<String> = Array(2) { "" } // the table's data is absent from this source: its entries stay empty

  @Composable
  fun invoke(rowScope: RowScope) {
    Button(
      labels[1],
      {},
      enabled = false
    )
  }

  private fun decodeChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor 0x7b).toChar()
    }
    return chars
  }

  private fun xorString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val salt = when (i % 7) {
        0 -> 111
        1 -> 91
        2 -> 61
        3 -> 38
        4 -> 86
        5 -> 59
        else -> 123
      }
      chars[i] = (chars[i].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
  }
}
