/*
 * Handles a pointer event on the copy tooltip popup by turning its popup-relative position into a
 * cursor point offset by popupPosition, then giving that point and the shared tooltip state
 * holders to hideIfNotHovered.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import kotlinx.coroutines.Job

internal class CopyTooltipLeaveHandler(
    private val popupPosition: MutableState<Offset>,
    private val parentBounds: MutableState<Rect>,
    private val defaultTooltipText: String,
    private val showingJob: MutableState<Job?>,
    private val isVisible: MutableState<Boolean>,
    private val tooltipText: MutableState<String>
) : Function2<AwaitPointerEventScope, PointerEvent, Unit> {

    override fun invoke(
        scope: AwaitPointerEventScope,
        event: PointerEvent
    ) {

        // For a popup at (100, 40) and an event at (5, 8), the point passed on is (105, 48).
        val globalCursor =
            popupPosition.value + event.position

        hideIfNotHovered(
            parentBounds, defaultTooltipText,
            showingJob, isVisible, tooltipText,
            globalCursor
        )
    }
}
