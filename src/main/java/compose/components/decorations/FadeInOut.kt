/*
 * Wraps AnimatedVisibility in a remembered MutableTransitionState so that callers can observe
 * visibility changes and the start and end of animations. Each recomposition pushes the new
 * visible value as the target. One effect reports the value change, and another watches whether
 * the transition has become idle.
 */
package compose.components.decorations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Shows [content] while [visible], fading it in and out.
 *
 * [onAnimationStart] and [onAnimationEnd] get the target visibility when an animation starts and ends;
 * [onVisibilityChanged] gets the new value of [visible].
 */
@Composable
fun FadeInOut(
    visible: Boolean,
    modifier: Modifier = Modifier,
    enterTransition: EnterTransition = DefaultEnterTransition,
    exitTransition: ExitTransition = DefaultExitTransition,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    onVisibilityChanged: ((Boolean) -> Unit)? = null,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // Remembered once with the first value as both current and target, so nothing animates on
    // first composition.
    val state = remember { MutableTransitionState(visible) }
    state.targetState = visible
    LaunchedEffect(visible) {
        onVisibilityChanged?.invoke(visible)
    }
    val running = !state.isIdle
    // A plain array, not a state, because it only records that an animation has run; writing it
    // must not cause recomposition.
    val started = remember { booleanArrayOf(false) }
    LaunchedEffect(running) {
        // The effect restarts each time running flips, so the start callback gets the target and
        // the end callback gets the settled state.
        if (running) {
            started[0] = true
            onAnimationStart?.invoke(state.targetState)
        } else if (started[0]) {
            onAnimationEnd?.invoke(state.currentState)
        }
    }
    AnimatedVisibility(state, modifier, enterTransition, exitTransition, content = content)
}
