/*
 * Shows a full-width, 300dp-high bordered box holding twelve hover targets, three on each edge,
 * and each target opens a Callout when the pointer enters it. invoke places the targets, and
 * CalloutContainer turns a callout side into the opposite box edge. Each target keeps its own
 * remembered flag: hovering sets it, and both the callout's dismiss lambda and its button clear
 * it.
 */
package compose.views

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import compose.components.ArrowAlignment
import compose.components.CalloutAlignment
import compose.components.Callout

import jewel.Button

object KitchenSink42 {

    @Composable
    operator fun invoke(scope: RowScope) {
        Box(Modifier.fillMaxWidth().height(300.dp).border(1.dp, Color.Black)) {
            // Start and End arrow variants are pushed 90dp left or right of the centred one, so
            // the three targets on the top and bottom edges sit side by side.
            CalloutContainer(this, CalloutAlignment.Top, ArrowAlignment.Start, DpOffset(-90.dp, 0.dp))
            CalloutContainer(this, CalloutAlignment.Top)
            CalloutContainer(this, CalloutAlignment.Top, ArrowAlignment.End, DpOffset(90.dp, 0.dp))
            CalloutContainer(this, CalloutAlignment.Bottom, ArrowAlignment.Start, DpOffset(-90.dp, 0.dp))
            CalloutContainer(this, CalloutAlignment.Bottom)
            CalloutContainer(this, CalloutAlignment.Bottom, ArrowAlignment.End, DpOffset(90.dp, 0.dp))

            // On the side edges the shift is vertical instead, 80dp up for Start and 80dp down for
            // End.
            CalloutContainer(this, CalloutAlignment.Start, ArrowAlignment.Start, DpOffset(0.dp, -80.dp))
            CalloutContainer(this, CalloutAlignment.Start)
            CalloutContainer(this, CalloutAlignment.Start, ArrowAlignment.End, DpOffset(0.dp, 80.dp))
            CalloutContainer(this, CalloutAlignment.End, ArrowAlignment.Start, DpOffset(0.dp, -80.dp))
            CalloutContainer(this, CalloutAlignment.End)
            CalloutContainer(this, CalloutAlignment.End, ArrowAlignment.End, DpOffset(0.dp, 80.dp))
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    private fun CalloutContainer(
        scope: BoxScope,
        alignment: CalloutAlignment,
        arrowAlignment: ArrowAlignment = ArrowAlignment.Center,
        offset: DpOffset = DpOffset.Zero,
    ) {
        // Each call site keeps its own flag, because remember is keyed by position in the
        // composition; true means the callout is shown.
        val calloutState = remember { mutableStateOf(false) }
        // The hover target sits on the side opposite to where the callout opens
        val calloutAlignment = when (alignment) {
            CalloutAlignment.Top -> Alignment.BottomCenter
            CalloutAlignment.Bottom -> Alignment.TopCenter
            CalloutAlignment.Start -> Alignment.CenterEnd
            CalloutAlignment.End -> Alignment.CenterStart
        }
        // with(scope) is needed because align is a BoxScope extension. Padding comes first, then
        // the offset, then alignment to the edge picked above.
        val hoverModifier = with(scope) {
            Modifier
                .padding(8.dp)
                .offset(offset.x, offset.y)
                .align(calloutAlignment)
        }
            .pointerHoverIcon(PointerIconDefaults.Crosshair, false)
            .pointerMoveFilter(onEnter = {
                calloutState.value = true
                false
            })
        // Only onEnter is handled, so moving the pointer away does not close the callout. It stays
        // open until one of the lambdas below resets the flag. Returning false from onEnter leaves
        // the event unconsumed.
        Box(hoverModifier) {
            Text("")
            // The callout is composed inside the hover Box, so it is placed relative to that
            // target.
            if (calloutState.value) {
                Callout(
                    alignment,
                    arrowAlignment,
                    DpOffset.Zero,
                    { calloutState.value = false },
                    { ComposableSingletonsKitchenSinkKt33.invoke() },
                    { Button(CalloutLabels.labels[2], { calloutState.value = false }) },
                    { KitchenSinkLambda41() }
                )
            }
        }
    }

    /**
     * Only index 2 is read, as the button label in CalloutContainer.
     */
    private object CalloutLabels {
        val labels: Array<String> = Array(3) { "" } // the table's decoder is absent from this source: its entries stay empty
    }
}
