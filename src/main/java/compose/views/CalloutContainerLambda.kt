package compose.views

import androidx.compose.runtime.MutableState

internal class CalloutContainerLambda(
    private val calloutState: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() = KitchenSinkLambda42.invokeCalloutContainerLambda2(calloutState, false)
}
