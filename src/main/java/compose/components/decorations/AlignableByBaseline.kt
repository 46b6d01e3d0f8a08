/*
 * Wraps content in a box whose custom layout reports a first baseline at half its measured height.
 * A row can then baseline-align content that has no text with the text beside it.
 */
package compose.components.decorations

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.layout

/**
 * Lets a row align [content], which has no text baseline of its own, by baseline with its neighbours:
 * the baseline is taken at the content's vertical middle.
 */
@Composable
fun RowScope.AlignableByBaseline(content: @Composable () -> Unit) {
    Box(
        Modifier
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                // A child measured 24 px tall reports baseline 12; integer division drops the half
                // pixel on odd heights, so 25 px also gives 12.
                layout(placeable.width, placeable.height, mapOf(FirstBaseline to placeable.height / 2)) {
                    placeable.place(0, 0)
                }
            }
            .alignByBaseline()
    ) {
        content()
    }
}
