/*
 * Serves as a semantics block that sets a test tag; its strings are unpacked once, when the object
 * loads, and each invocation assigns the first of them.
 */
package compose.views.tools.installed.components

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag

internal object ConfigurationSectionTestTag: (SemanticsPropertyReceiver) -> Unit {

  // Strings are stored encoded and decoded when the object is loaded.
  @Suppress("UNCHECKED_CAST")
  private val strings: Array<String> = run {
    val result = Array<String?>(2) { "" }
    var count = 0
    val packed = ""
    val length = packed.length
    var chunk = 8
    var pos = -1
    // The first chunk is 8 chars; after that, the char at the current position gives the next
    // chunk's length and is skipped, and the loop stops once the position reaches the end.
    while (length > 0) {
      pos++
      result[count++] = decode(14, toChars(packed.substring(pos, pos + chunk)))
      pos += chunk
      if (pos >= length) {
        break
      }
      chunk = packed[pos].code
    }
    result as Array<String>
  }

  override fun invoke(receiver: SemanticsPropertyReceiver) {
    receiver.testTag = strings[0]
  }

  private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
      chars[0] = (chars[0].code xor 0x77).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
      // The mask cycles through seven values by position, and each char is XORed with that mask
      // combined with the key.
      val mask = when (index % 7) {
        0 -> 109
        1 -> 103
        2 -> 127
        3 -> 99
        4 -> 23
        5 -> 26
        else -> 119
      }
      chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
