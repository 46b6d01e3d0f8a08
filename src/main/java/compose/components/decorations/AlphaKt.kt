/*
 * Animates a modifier's alpha between two values, replaying the fade whenever either endpoint
 * changes.
 */
package compose.components.decorations

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha

/**
 * Animates the alpha of this modifier from [from] to [to], restarting whenever either value changes.
 */
fun Modifier.alpha(
    from: Float = 0f,
    to: Float = 1f,
    animationSpec: AnimationSpec<Float> = defaultTween(),
): Modifier {
    return this.composed {
        // Keyed to nothing, so the first from seeds it once; later start values come from snapTo.
        val animatedAlphaValue = remember { Animatable(from) }
        LaunchedEffect(from, to) {
            // Jumping to from first makes every restart replay the full fade; animationSpec alone
            // is not a key.
            animatedAlphaValue.snapTo(from)
            animatedAlphaValue.animateTo(to, animationSpec = animationSpec)
        }
        this.alpha(animatedAlphaValue.value)
    }
}
