/*
 * Shows the hotkey label as plain text, translated through i18n from an entry of labelKeys, which
 * the companion decodes once when the class loads.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import org.xnap.commons.i18n.I18n

class ToolsListHotkeyLabelContent(private val i18n: I18n) {
  @Composable
  operator fun invoke() {
    Text(i18n.tr(labelKeys[1]))
  }

  companion object {
    // Strings are kept encoded as length-prefixed blocks and decoded when the class loads
    private val labelKeys: Array<String> = unpack("", 20, 65)

    private fun unpack(packed: String, firstLength: Int, key: Int): Array<String> {
      // Two blank slots come before the decoded blocks. After each block, the code of one
      // character gives the next block's length.
      val result = ArrayList(List(2) { "" })
      var length = firstLength
      var index = 0
      while (packed.length > 0) {
        result += decode(key, prepare(packed.substring(index, index + length)))
        index += length
        if (index >= packed.length) break
        length = packed[index].code
        index++
      }
      return result.toTypedArray()
    }

    private fun prepare(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        // A one-character block has its character XORed with 5 before it is decoded.
        chars[0] = (chars[0].code xor 5).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 64
          1 -> 48
          2 -> 18
          3 -> 27
          4 -> 94
          5 -> 13
          else -> 5
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      // intern returns the JVM's pooled instance, so equal decoded strings share one object.
      return String(chars).intern()
    }
  }
}
