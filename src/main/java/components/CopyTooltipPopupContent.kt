/*
 * Renders the tooltip popup body: a Box showing the current tooltip text. Its global position goes
 * to a position callback, and pointer moves and exits go to a hover handler and a leave handler.
 * Both handlers get the same popup position, parent bounds, showing job, visibility and text
 * states, so they work on one shared set of state.
 */
package components

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.layout.onGloballyPositioned

import compose.jewel.TextTooltip

import kotlinx.coroutines.Job

/**
 * The content of the CopyTooltip popup
 */
internal class CopyTooltipPopupContent(
    private val popupPosition: MutableState<Offset>,

    /**
     * The bounds of the parent
     */
    private val parentBounds: MutableState<Rect>,
    private val showingJob: MutableState<Job?>,
    private val isVisible: MutableState<Boolean>,
    private val tooltipText: MutableState<String>,
    private val defaultTooltipText: String,
) {
    @Composable
    operator fun invoke() {
        // Remembered with popupPosition as its key, so recomposition reuses one callback object
        // until that state object is replaced.
        Box(Modifier.onGloballyPositioned(
            remember(popupPosition) { CopyTooltipPositionCallback(popupPosition) })
            .onPointerEvent(
                PointerEventType.Move,
                onEvent = remember(
                    parentBounds,
                    showingJob,
                    isVisible,
                    tooltipText,
                    defaultTooltipText,
                    popupPosition
                ) {
                    // The key list covers every captured argument, so a new handler is built
                    // whenever any of them changes and never holds an outdated state reference.
                    CopyTooltipHoverHandler(
                        popupPosition,
                        parentBounds,
                        defaultTooltipText,
                        showingJob,
                        isVisible,
                        tooltipText
                    )
                }
            )
            .onPointerEvent(
                PointerEventType.Exit,
                onEvent = remember(
                    parentBounds,
                    showingJob,
                    isVisible,
                    tooltipText,
                    defaultTooltipText,
                    popupPosition
                ) {
                    // Gets the same arguments in the same order, and the same keys, as the hover
                    // handler, so both are rebuilt together.
                    CopyTooltipLeaveHandler(
                        popupPosition,
                        parentBounds,
                        defaultTooltipText,
                        showingJob,
                        isVisible,
                        tooltipText
                    )
                }
            ), contentAlignment = Alignment.TopStart
        ) {
            // Reading tooltipText.value here makes this content recompose each time the text state
            // changes.
            TextTooltip(tooltipText.value)
        }

    }
}
