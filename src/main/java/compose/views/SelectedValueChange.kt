/*
 * Callback that stores each new value in the given state, so Compose readers of it recompose.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class SelectedValueChange(private val selectedValueState: MutableState<String>) : (String) -> Unit {

    override fun invoke(newValue: String) {
        selectedValueState.value = newValue
    }
}
