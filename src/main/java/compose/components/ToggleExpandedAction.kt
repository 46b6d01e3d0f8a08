/*
 * Flips a shared expanded flag each time the action is invoked.
 */
package compose.components

import androidx.compose.runtime.MutableState

class ToggleExpandedAction(
    private val expandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setExpanded(expandedState, !isExpanded(expandedState))
    }
}
