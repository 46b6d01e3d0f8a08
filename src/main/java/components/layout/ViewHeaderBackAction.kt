/*
 * Function object that sends the navigator back one step and reports the hotkey as the UI source.
 */
package components.layout

import com.jetbrains.toolbox.fus.FusEnums
import compose.navigation.Navigator

class ViewHeaderBackAction(private val navigator: Navigator) : () -> Unit {
  override fun invoke() {
    navigator.back(generator = FusEnums.UIGenerator.HOTKEY)
  }
}
