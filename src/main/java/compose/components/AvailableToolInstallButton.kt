/*
 * Renders a button labelled with the first entry of a string table that is built once, when the
 * companion object is first used. Clicking it logs an install event for the entry's tool and
 * build, then starts installation in a coroutine. It then calls onToolInstalling right away,
 * without waiting for the installation to finish. The label table is built by splitting a packed
 * string into length-prefixed chunks and xor-masking each character.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.Button
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class AvailableToolInstallButton(
  private val i18n: I18n,
  private val entry: ApplicationManagerModelRemoteEntryModel,
  private val statistics: StatisticsManager,
  private val applicationManager: ApplicationManager,
  private val onToolInstalling: () -> Unit,
) {

  @Composable
  operator fun invoke() {
    Button(
      i18n.tr(labels[0]),
      onClick = {
        val applicationType = entry.feedItem.applicationType
        val build = entry.feedItem.build
        statistics.logger.logVararg(Fus.Counters.UI.availableTools) {
          action = UIAction.INSTALL
          generator = UIGenerator.MOUSE
          tool = applicationType
          source = UISource.TOOL_TAB
          this.build = build
        }
        applicationManager.launch {
          applicationManager.installApplication(applicationType, build)
        }
        onToolInstalling()
      },
    )
  }

  private companion object {
    /**
     * Computed once for the class; only index 0 is read by the button.
     */
    val labels: Array<String?> = decodeInstallLabels()
  }
}

// Unpacks the encoded string table: each chunk is prefixed by its length.
private fun decodeInstallLabels(): Array<String?> {
  val packed = ""
  // Slots that no chunk fills keep their empty-string default.
  val result = Array<String?>(2) { "" }
  var count = 0
  // The first chunk has a fixed length of 7. Each later chunk's length is the code of the
  // character just before it: offset goes -1, 0, reads [0,7), lands on 7 to read the prefix, then
  // skips it and reads from 8.
  var chunkLength = 7
  var offset = -1
  while (packed.length > 0) {
    offset++
    result[count++] = unmaskInstallLabel(82, flipInstallLabel(packed.substring(offset, offset + chunkLength)))
    offset += chunkLength
    if (offset >= packed.length) break
    chunkLength = packed[offset].code
  }
  return result
}

private fun flipInstallLabel(s: String): CharArray {
  val chars = s.toCharArray()
  // Only single-character chunks get this extra xor.
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 0x6e).toChar()
  }
  return chars
}

private fun unmaskInstallLabel(seed: Int, chars: CharArray): String {
  for (i in chars.indices) {
    val key = when (i % 7) {
      0 -> 89
      1 -> 55
      2 -> 54
      3 -> 36
      4 -> 85
      5 -> 6
      else -> 110
    }
    // Each character is xored with seed xor a key that cycles every 7 positions; interning makes
    // equal labels share one instance.
    chars[i] = (chars[i].code xor (seed xor key)).toChar()
  }
  return String(chars).intern()
}
