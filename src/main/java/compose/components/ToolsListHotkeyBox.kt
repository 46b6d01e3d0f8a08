/*
 * Draws a hotkey box whose caption is picked by the visibility state and translated through i18n.
 * Activating the box calls hideAvailableTools, and its body is the translated hotkey label.
 * textKeys is decoded once when the class loads.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import compose.jewel.BoxWithHotkey

import org.xnap.commons.i18n.I18n

class ToolsListHotkeyBox(
  val i18n: I18n,
  val hideAvailableTools: () -> Unit,
  val resolvedAvailableToolsVisibility: State<Boolean>
) {
  @Composable
  operator fun invoke() {
    BoxWithHotkey(
      compose.navigation.hideAvailableTools,
      if (resolvedAvailableToolsVisibility.value) i18n.tr(textKeys[1]) else i18n.tr(textKeys[2]),
      hideAvailableTools
    ) {
      ToolsListHotkeyLabelContent(i18n)()
    }
  }

  companion object {
    // Strings are kept encoded as length-prefixed blocks and decoded when the class loads
    private val textKeys: Array<String> = unpack("", 50, 124)

    private fun unpack(packed: String, firstLength: Int, key: Int): Array<String> {
      // Three blank slots come before the decoded blocks. Each later block's length is the code of
      // the character just before it.
      val result = ArrayList(List(3) { "" })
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
        chars[0] = (chars[0].code xor 0x1d).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 124
          1 -> 81
          2 -> 27
          3 -> 15
          4 -> 116
          5 -> 2
          else -> 29
        }
        // Each character is XORed with the key XORed with a mask that repeats every seven
        // positions. With key 124, position 0 uses 124 xor 124 = 0.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
