/*
 * Callback that writes each new input value into the shared mutable state.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSink24InputChanged(
    private val inputState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        inputState.value = value
    }
}
