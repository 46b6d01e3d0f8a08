/*
 * Shared animation defaults: durations in milliseconds, a FastOutSlowIn easing, a tween builder
 * using them, and fade transitions built from that tween.
 */
package compose.components.decorations

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut

const val FAST_ANIMATION_DURATION = 120

const val DEFAULT_ANIMATION_DURATION = 250

val DEFAULT_ANIMATION_EASING: Easing = FastOutSlowInEasing

fun <T> defaultTween(
    durationMillis: Int = DEFAULT_ANIMATION_DURATION,
    easing: Easing = DEFAULT_ANIMATION_EASING,
    delayMillis: Int = 0,
): TweenSpec<T> {
    // tween takes delay before easing, so the arguments are reordered; the defaults give a 250 ms
    // FastOutSlowIn tween with no delay.
    return tween(durationMillis, delayMillis, easing)
}

val DefaultEnterTransition: EnterTransition = fadeIn(animationSpec = defaultTween())

val DefaultExitTransition: ExitTransition = fadeOut(animationSpec = defaultTween())
