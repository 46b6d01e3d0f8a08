/*
 * Wraps content in a box that has a vertical scrollbar along its end edge. Through composition
 * locals it gives descendants the box's bounds in the window and, for ScrollableColumn, the scroll
 * state. VerticalScrollable measures the box on every layout and provides the bounds again.
 * ScrollableColumn builds on it with a Column that scrolls through the same ScrollState as the
 * scrollbar adapter.
 */
package components.layout

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned

/** The scroll state of the vertically scrolled area around, if any. */
val LocalVerticalScrollableState: ProvidableCompositionLocal<ScrollState?> = compositionLocalOf { null }

/** The bounds (in the window) of the vertically scrolled area around; [Rect.Zero] when there is none. */
val LocalVerticalScrollableRect: ProvidableCompositionLocal<Rect> = compositionLocalOf { Rect.Zero }

/** Shows [content] with a vertical scrollbar driven by [adapter] at its end. */
@Composable
fun VerticalScrollable(adapter: ScrollbarAdapter, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The bounds are Rect.Zero until the first layout; each change recomposes the readers of the
    // local.
    val rect = remember { mutableStateOf(Rect.Zero) }
    // boundsInWindow gives coordinates relative to the window, so descendants can compare them
    // with positions in the same space.
    Box(modifier.onGloballyPositioned { rect.value = it.boundsInWindow() }) {
        // Only content sees the bounds; the scrollbar is outside the provider.
        CompositionLocalProvider(LocalVerticalScrollableRect provides rect.value) {
            content()
        }
        // The scrollbar comes after content in the Box, so it is drawn above it at the right-hand
        // edge and over the full height.
        VerticalScrollbar(adapter, Modifier.align(Alignment.CenterEnd).fillMaxHeight())
    }
}

/** A column that scrolls vertically through [scrollState], with a scrollbar. */
@Composable
fun ScrollableColumn(
    modifier: Modifier = Modifier,
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable ColumnScope.() -> Unit,
) {
    // The adapter and verticalScroll share scrollState, so dragging the scrollbar scrolls the
    // column and scrolling the column moves the thumb.
    VerticalScrollable(rememberScrollbarAdapter(scrollState), modifier) {
        // This provider sits inside VerticalScrollable, so content can read both the scroll state
        // and the bounds.
        CompositionLocalProvider(LocalVerticalScrollableState provides scrollState) {
            Column(Modifier.verticalScroll(scrollState)) { content() }
        }
    }
}
