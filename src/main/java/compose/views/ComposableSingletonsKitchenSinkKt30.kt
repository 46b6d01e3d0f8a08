/*
 * Computes one string when the object is loaded, from decodeChars and then xorString, and invoke
 * shows it in a Text.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsKitchenSinkKt30 {
  private val text: String = xorString(52, decodeChars(""))

  @Composable
  fun invoke() {
    Text(text)
  }

  private fun decodeChars(value: String): CharArray {
    val chars = value.toCharArray()
    // Only one-char input gets this extra xor, and empty input passes through unchanged.
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x2a).toChar()
    }
    return chars
  }

  private fun xorString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val salt = when (i % 7) {
        0 -> 33
        1 -> 86
        2 -> 120
        3 -> 46
        4 -> 39
        5 -> 123
        else -> 42
      }
      // The salt repeats every 7 chars; at i = 0 the mask is 52 xor 33 = 21.
      chars[i] = (chars[i].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
  }
}
