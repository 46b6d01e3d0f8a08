/*
 * Holds a callout's visibility flag and, when called as a no-argument callback, sets it to false
 * to hide the callout.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class CalloutContainerLambda(
    private val calloutState: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        calloutState.value = false
    }
}
