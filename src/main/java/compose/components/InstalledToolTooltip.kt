/*
 * Shows a tooltip for an installed tool, adding the updateSelectedTool hotkey hint only when the
 * tool is selected.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.updateSelectedTool

class InstalledToolTooltip(
  private val selected: Boolean,
  private val tooltip: String,
) {
  @Composable
  operator fun invoke() {
    if (selected) {
      HotkeyTooltip(tooltip, arrayOf(updateSelectedTool))
    } else TextTooltip(tooltip)
  }
}
