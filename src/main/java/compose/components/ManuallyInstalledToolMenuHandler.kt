/*
 * Handles a pick from a manually installed tool's popup menu. Matched items open the tool's
 * folder, request uninstalling, or update the tool, and every pick is logged as a usage event. The
 * menu texts come from actionNames, which the companion decodes once when the class loads.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UISelectedItem
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.launch

internal class ManuallyInstalledToolMenuHandler(
  val applicationManager: ApplicationManager,
  val onUninstalling: (ToolUninstallInfo) -> Unit,
  val entry: ApplicationManagerModelLocalEntryModel,
  val statisticsManager: StatisticsManager,
  val osIntegration: OSIntegrationManager,
) : (String) -> Unit {

  override fun invoke(item: String) {
    val selectedItem = when (item) {
      actionNames[0] -> {
        // This runs as a coroutine on applicationManager, so invoke moves on and logs before the
        // folder is opened; the update branch behaves the same way.
        applicationManager.launch { openInstalledToolFolder(osIntegration, entry) }
        UISelectedItem.SHOW
      }

      actionNames[2] -> {
        // Called synchronously with this entry's feed item name, application type and channel.
        onUninstalling(ToolUninstallInfo(entry.feedItem.name, entry.feedItem.applicationType, entry.channelId))
        UISelectedItem.UNINSTALL
      }

      actionNames[3] -> {
        applicationManager.launch { updateInstalledTool(applicationManager, entry) }
        UISelectedItem.UPDATE
      }

      else -> null
    }

    // Logged for every invocation, including unmatched items, which record a null selected item.
    statisticsManager.logger.logVararg(Fus.Counters.UI.installedToolsPopup, ManuallyInstalledToolPopupEventFiller(selectedItem))
  }

  companion object {
    // Strings are kept encoded as length-prefixed blocks and decoded when the class loads
    private val actionNames: Array<String> = unpack("", 6, 89) + unpack("", 9, 127)

    /**
     * Each call's result begins with two blank slots, so its first decoded block lands at index 2.
     * After each block, the code of one character gives the length of the next block.
     */
    private fun unpack(packed: String, firstLength: Int, key: Int): Array<String> {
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
        chars[0] = (chars[0].code xor 7).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 99
          1 -> 5
          2 -> 30
          3 -> 19
          4 -> 2
          5 -> 92
          else -> 7
        }
        // Each character is XORed with the key XORed with a mask that repeats every seven
        // positions. For example, with key 89, position 8 uses mask 8 % 7 = 1, which is 5, so the
        // character is XORed with 89 xor 5 = 92.
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
