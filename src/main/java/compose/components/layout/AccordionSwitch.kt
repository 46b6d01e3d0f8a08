/*
 * Stacks two FadeInOut wrappers in a Column, one driven by expanded and the other by its negation,
 * so each state is tied to one content. Each wrapper adds a vertical expand or shrink, timed by
 * defaultTween, to the shared default fade transitions.
 */
package compose.components.layout

import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import compose.components.decorations.FadeInOut
import compose.components.decorations.DefaultEnterTransition
import compose.components.decorations.DefaultExitTransition
import compose.components.decorations.defaultTween

/**
 * Switches between [expandedContent] and the optional [collapsedContent] depending on [expanded].
 *
 * Both contents fade in and out while expanding and shrinking vertically inside a column.
 * [onAnimationStart] and [onAnimationEnd] are only reported for [expandedContent].
 */
@Composable
fun AccordionSwitch(
    modifier: Modifier = Modifier,
    expanded: Boolean = true,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    collapsedContent: (@Composable () -> Unit)? = null,
    expandedContent: @Composable () -> Unit,
) {
    // The modifier goes to the column that holds both wrappers, not to either content.
    Column(modifier) {
        FadeInOut(
            expanded,
            enterTransition = DefaultEnterTransition
                .plus(expandVertically(defaultTween())),
            exitTransition = DefaultExitTransition
                .plus(shrinkVertically(defaultTween())),
            onAnimationStart = onAnimationStart,
            onAnimationEnd = onAnimationEnd,
        ) {
            expandedContent()
        }

        // When null, no second wrapper is composed, so collapsing only runs the exit of the
        // expanded content.
        if (collapsedContent != null) {
            // Driven by !expanded so it enters while the expanded content exits, and both animate
            // together in the column during a switch; no callbacks are passed here.
            FadeInOut(
                !expanded,
                enterTransition = DefaultEnterTransition
                    .plus(expandVertically(defaultTween())),
                exitTransition = DefaultExitTransition
                    .plus(shrinkVertically(defaultTween())),
            ) {
                collapsedContent()
            }
        }
    }
}
