/*
 * Switches the toggling state on and ignores the Boolean it receives.
 */
package compose.components

import androidx.compose.runtime.MutableState

class ToolsListSetTogglingOn(private val togglingState: MutableState<Boolean>) :
  (@ParameterName("it") Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    togglingState.value = true
  }
}
