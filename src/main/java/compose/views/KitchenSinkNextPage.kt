/*
 * Moves the shared page index forward one step, capped at count - 1: with count 3, index 2 stays
 * 2.
 */
package compose.views

import androidx.compose.runtime.MutableState

class KitchenSinkNextPage(
    private val count: Int,
    private val selectedIndexState: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedIndexState.value = (count - 1).coerceAtMost(selectedIndexState.value + 1)
    }
}
