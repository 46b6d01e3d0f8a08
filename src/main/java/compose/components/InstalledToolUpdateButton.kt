/*
 * Renders the default, end-padded update button, which calls the supplied updateApplication
 * callback on click. Its label is the first entry of a table unpacked once from length-prefixed
 * chunks, with each character xor-masked.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.Button
import jewel.unit
import org.xnap.commons.i18n.I18n

class InstalledToolUpdateButton(
  private val i18n: I18n,
  private val updateApplication: () -> Unit,
) {

  @Composable
  operator fun invoke() {
    Button(
      i18n.tr(labels[0]),
      onClick = updateApplication,
      modifier = Modifier.padding(end = 0.5.unit),
      isDefault = true,
    )
  }

  private companion object {
    /**
     * Built once on first use of the companion; only index 0 is shown.
     */
    val labels: Array<String?> = decodeUpdateLabels()
  }
}

// Unpacks the encoded string table: each chunk is prefixed by its length.
private fun decodeUpdateLabels(): Array<String?> {
  val packed = ""
  val result = Array<String?>(2) { "" }
  var count = 0
  // The first chunk is 6 characters long; each later chunk's length is read from the prefix
  // character at offset, which the next offset++ skips.
  var chunkLength = 6
  var offset = -1
  while (packed.length > 0) {
    offset++
    result[count++] = unmaskUpdateLabel(33, flipUpdateLabel(packed.substring(offset, offset + chunkLength)))
    offset += chunkLength
    if (offset >= packed.length) break
    chunkLength = packed[offset].code
  }
  return result
}

private fun flipUpdateLabel(s: String): CharArray {
  val chars = s.toCharArray()
  // Only single-character chunks are also xored with 0x27.
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 0x27).toChar()
  }
  return chars
}

private fun unmaskUpdateLabel(seed: Int, chars: CharArray): String {
  for (i in chars.indices) {
    val key = when (i % 7) {
      0 -> 86
      1 -> 43
      2 -> 72
      3 -> 61
      4 -> 102
      5 -> 11
      else -> 39
    }
    // Seed 33 is combined with a key chosen by position mod 7, so the mask repeats every 7
    // characters.
    chars[i] = (chars[i].code xor (seed xor key)).toChar()
  }
  return String(chars).intern()
}
