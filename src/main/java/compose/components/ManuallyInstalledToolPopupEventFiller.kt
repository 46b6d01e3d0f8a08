/*
 * Fills a popup usage event as a mouse-driven action on a manually installed tool, copying in the
 * selected item, which may be null.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISelectedItem
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIPopupEvent

internal class ManuallyInstalledToolPopupEventFiller(private val selectedItem: UISelectedItem?) :
  (UIPopupEvent) -> Unit {
  override fun invoke(event: UIPopupEvent) {
    with(event) {
      generator = UIGenerator.MOUSE
      manuallyInstalled = true
      action = UIAction.ACTION
      // Qualified so the constructor value is read, not the event's own field.
      this.selectedItem = this@ManuallyInstalledToolPopupEventFiller.selectedItem
    }
  }
}
