/*
 * Is a piece of column content that is called with the AnimatedVisibilityScope of the animation
 * showing and hiding it, so it can use that scope's enter and exit animations.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/** A part of a column that is shown and hidden with an animation. */
interface ColumnScopeContent {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope)
}
