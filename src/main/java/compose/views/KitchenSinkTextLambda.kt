/*
 * Adapts a MutableState into a String callback that stores each received value.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkTextLambda(private val textState: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) {
        textState.value = input
    }
}
