/*
 * Drives a copy tooltip through MutableState values and jobs that the caller holds. Showing and
 * enabling each launch a delayed job, stored in a state after the previous job is cancelled, so
 * only the latest delay takes effect. Disabling and hiding cancel the pending job before they
 * reset the flags, so a late delay cannot turn the tooltip back on.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// The steps of a copy tooltip, on the states that the tooltip's callbacks share.

/** Shows the tooltip after [delayMillis], unless it is started again or hidden before. */
internal fun CoroutineScope.startShowing(showingJob: MutableState<Job?>, delayMillis: Int, isVisible: MutableState<Boolean>) {
    // Cancelling the earlier job restarts the delay: a second call 300 ms into a 500 ms delay
    // shows the tooltip 500 ms after that second call.
    showingJob.value?.cancel()
    showingJob.value = launch {
        delay(delayMillis.toLong())
        isVisible.value = true
    }
}

/** Enables the tooltip after [delayMillis]. */
internal fun copyTooltipEnable(
    scope: CoroutineScope,
    enablingJob: MutableState<Job?>,
    delayMillis: Int,
    isEnabled: MutableState<Boolean>,
) {
    // The job is launched in the given scope, so leaving that scope cancels a pending enable.
    enablingJob.value?.cancel()
    enablingJob.value = scope.launch {
        delay(delayMillis.toLong())
        isEnabled.value = true
    }
}

/** Disables the tooltip at once and puts its text back to [defaultTooltipText]. */
internal fun copyTooltipDisable(
    defaultTooltipText: String,
    enablingJob: MutableState<Job?>,
    isEnabled: MutableState<Boolean>,
    tooltipText: MutableState<String>,
) {
    // The pending enable is cancelled first; without that, it would set isEnabled back to true
    // after this call.
    enablingJob.value?.cancel()
    isEnabled.value = false
    tooltipText.value = defaultTooltipText
}

/** Hides the tooltip and puts its text back to [defaultTooltipText] when [position] is outside [parentBounds]. */
internal fun hideIfNotHovered(
    parentBounds: MutableState<Rect>,
    defaultTooltipText: String,
    showingJob: MutableState<Job?>,
    isVisible: MutableState<Boolean>,
    tooltipText: MutableState<String>,
    position: Offset,
) {
    // Rect membership includes the left and top edges and excludes the right and bottom ones; a
    // position still inside leaves everything as it is.
    if (position in parentBounds.value) return
    showingJob.value?.cancel()
    isVisible.value = false
    tooltipText.value = defaultTooltipText
}
