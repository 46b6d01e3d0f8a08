/*
 * Moves the shared page index back one step, never below 0: index 0 stays 0.
 */
package compose.views

import androidx.compose.runtime.MutableState

class KitchenSinkPreviousPage(
    private val selectedIndexState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedIndexState.value = (selectedIndexState.value - 1).coerceAtLeast(0)
    }
}
