/*
 * Switches the toggling state off and ignores the Boolean it receives.
 */
package compose.components

import androidx.compose.runtime.MutableState

class ToolsListSetTogglingOff(private val togglingState: MutableState<Boolean>) :
  (@ParameterName("it") Boolean) -> Unit {
  override fun invoke(it: Boolean) {
    togglingState.value = false
  }
}
