/*
 * Draws the column header for tools ready to install, showing how many there are and a hotkey box
 * that hides the list.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel

import org.xnap.commons.i18n.I18n

class ToolsListHeaderContent(
  private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
  private val anyUnseenFreshTools: Boolean,
  private val resolvedAvailableToolsVisibility: State<Boolean>,
  private val i18n: I18n,
  private val hideAvailableTools: () -> Unit
) {
  @Composable
  operator fun invoke() {
    ColumnHeader(
      count = readyToInstallTools.size,
      visible = !resolvedAvailableToolsVisibility.value,
      anyUnseenFreshTools = anyUnseenFreshTools
    ) {
      ToolsListHotkeyBox(i18n, hideAvailableTools, resolvedAvailableToolsVisibility)()

    }
  }
}
