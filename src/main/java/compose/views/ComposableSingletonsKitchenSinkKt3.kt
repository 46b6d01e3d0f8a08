/*
 * Builds a two-entry label table once, when the object is first loaded, by cutting a packed string
 * into length-prefixed chunks and passing each through decodeChars and then xorString; invoke
 * draws the second label on a default, focused Button inside a row.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Button

internal object ComposableSingletonsKitchenSinkKt3 {
  /**
   * Both slots start as empty strings, so labels[1]!! cannot fail even when init stores nothing.
   */
  private val labels = Array<String?>(2) { "" }

  init {
    // Each chunk is prefixed by its length; the first chunk is 11 chars long
    val packed = ""
    val length = packed.length
    var count = 0
    var chunkLength = 11
    var pos = -1
    // With an empty packed string this loop never runs, so both labels keep their start values.
    while (length > 0) {
      pos++
      labels[count++] = xorString(96, decodeChars(packed.substring(pos, pos + chunkLength)))
      pos += chunkLength
      if (pos >= length) {
        break
      }
      // The char at pos holds the next chunk's length as its code; pos++ at the top of the loop
      // steps over it.
      chunkLength = packed[pos].code
    }
  }

  @Composable
  fun invoke(rowScope: RowScope) {
    Button(
      labels[1]!!,
      {},
      isDefault = true,
      isFocused = true
    )
  }

  private fun decodeChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor 0x66).toChar()
    }
    return chars
  }

  private fun xorString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val salt = when (i % 7) {
        0 -> 3
        1 -> 50
        2 -> 81
        3 -> 64
        4 -> 125
        5 -> 91
        else -> 102
      }
      // The mask is key xor salt, with the salt picked by i % 7; at i = 0 the mask is 96 xor 3 =
      // 99.
      chars[i] = (chars[i].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
  }
}
