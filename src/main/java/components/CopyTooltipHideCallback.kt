/*
 * Handles a pointer event by computing a window-space position and passing it to hideIfNotHovered,
 * along with the shared bounds, default text, showing job, visibility flag and tooltip text.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import kotlinx.coroutines.Job

private class CopyTooltipHideCallback(
    private val parentBounds: MutableState<Rect>,
    private val defaultTooltipText: String,
    private val showingJob: MutableState<Job?>,
    private val isVisible: MutableState<Boolean>,
    private val tooltipText: MutableState<String>
) : (AwaitPointerEventScope, PointerEvent) -> Unit {
    override fun invoke(scope: AwaitPointerEventScope, event: PointerEvent) {
        // Adds the stored bounds' top-left to the event position, so the event is treated as local
        // to the element; for example, top-left (100, 40) plus event (5, 8) gives (105, 48).
        val position = parentBounds.value.topLeft + event.position
        hideIfNotHovered(
            parentBounds = parentBounds,
            defaultTooltipText = defaultTooltipText,
            showingJob = showingJob,
            isVisible = isVisible,
            tooltipText = tooltipText,
            position = position
        )
    }
}
