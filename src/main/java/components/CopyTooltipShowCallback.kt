/*
 * Adapts startShowing into a pointer event handler: on every event, whatever its content, it calls
 * startShowing on the held coroutine scope with the shared job, the delay in milliseconds and the
 * visibility flag.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private class CopyTooltipShowCallback(
    private val scope: CoroutineScope,
    private val showingJob: MutableState<Job?>,
    private val delayMillis: Int,
    private val isVisible: MutableState<Boolean>
) : (AwaitPointerEventScope, PointerEvent) -> Unit {
    override fun invoke(pointerScope: AwaitPointerEventScope, event: PointerEvent) {
        scope.startShowing(showingJob, delayMillis, isVisible)
    }
}
