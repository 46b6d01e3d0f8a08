package compose.components.decorations

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.toSize

import compose.components.DEFAULT_BLINKER_HEIGHT

import components.layout.LocalVerticalScrollableRect

import unnamed.HOVER_BACKGROUND

/**
 * Brings the element into view once its size is known.
 *
 * @param enabled whether the element should be scrolled into view. The element is padded
 * so that it ends up centred in the enclosing scrollable area, or by the default blinker
 * height when that area is unknown.
 */
fun Modifier.land(
    enabled: Boolean,
): Modifier = composed {
    val relocationRequester = remember { BringIntoViewRequester() }
    val rectState = remember { mutableStateOf(Rect.Zero) }
    val scrollableRect = LocalVerticalScrollableRect.current
    val density = LocalDensity.current
    LaunchedEffect(enabled, rectState.value) {
        if (enabled.not()) return@LaunchedEffect
        if (rectState.value == Rect.Zero) return@LaunchedEffect
        val padding = if (scrollableRect == Rect.Zero) {
            with(density) { DEFAULT_BLINKER_HEIGHT.toPx() }
        } else {
            val vSpace = scrollableRect.height - rectState.value.height
            vSpace / 2
        }
        val bringIntoViewRect = rectState.value.copy(
            top = rectState.value.top - padding,
            bottom = rectState.value.bottom + padding,
        )
        relocationRequester.bringIntoView(bringIntoViewRect)
    }
    return@composed this.bringIntoViewRequester(relocationRequester).onGloballyPositioned {
        // only the first measured size is kept
        if (rectState.value != Rect.Zero) return@onGloballyPositioned
        rectState.value = it.size.toSize().toRect()
    }
}

/**
 * Fades a hover-coloured background out after the element has landed.
 *
 * @param enabled whether the highlight is shown.
 * @param delayMillis delay before the fade animation starts.
 */
fun Modifier.highlight(
    enabled: Boolean,
    delayMillis: Int = 500,
): Modifier = composed {
    val landedState = remember { mutableStateOf(false) }
    val alpha = animateFloatAsState(
        if (enabled && landedState.value.not()) 1f else 0f,
        tween(2000, delayMillis, LinearEasing),
    )
    LaunchedEffect(enabled) {
        landedState.value = enabled
    }
    return@composed this.background(HOVER_BACKGROUND.current.copy(alpha = alpha.value))
}
