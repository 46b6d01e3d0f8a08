/*
 * Computes one string when the object is loaded, from decodeChars and then xorString, and invoke
 * shows it in a Text.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsKitchenSinkKt31 {
  private val text: String = xorString(109, decodeChars(""))

  @Composable
  fun invoke() {
    Text(text)
  }

  private fun decodeChars(value: String): CharArray {
    val chars = value.toCharArray()
    // Only one-char input gets this extra xor, and empty input passes through unchanged.
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x7a).toChar()
    }
    return chars
  }

  private fun xorString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val salt = when (i % 7) {
        0 -> 69
        1 -> 59
        2 -> 15
        3 -> 42
        4 -> 110
        5 -> 127
        else -> 122
      }
      // The salt repeats every 7 chars; at i = 0 the mask is 109 xor 69 = 40.
      chars[i] = (chars[i].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
  }
}
