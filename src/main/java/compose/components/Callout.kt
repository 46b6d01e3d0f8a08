package compose.components

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceAtLeast

private val DefaultArrowWidth = 16.dp
internal val DefaultPaddedArrowWidth = DefaultArrowWidth * 3f
internal val DefaultOffset = 2.dp

private const val RenderCalloutTimeout = 500L
private const val ScrollToCalloutDuration = 750
private const val RevealCalloutDuration = 1000
private const val CalloutHiddenPercentsThreshold = 25

/** Returns the percentage of the callout's height that lies outside the container. */
fun getHiddenPercents(calloutRect: Rect, containerRect: Rect? = null): Int {
    if (containerRect == null || containerRect == Rect.Zero) return 0

    return (containerRect.top - calloutRect.top)
        .coerceAtLeast(calloutRect.bottom - containerRect.bottom)
        .takeIf { it > 0f }
        ?.let { (it / calloutRect.height * 100).toInt() }
        ?: 0
}
