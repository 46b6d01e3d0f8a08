package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import unnamed.CALLOUT_BACKGROUND

// Arrow composables: the arrow box itself, and the top and start arrows
// that place it in a row or a column.

private val DefaultArrowWidth = 24.dp

@Composable
private fun Arrow(
    direction: ArrowDirection,
    modifier: Modifier = Modifier,
    invert: Boolean = false,
    width: Dp = DefaultArrowWidth,
) {
    // Fractional dp are truncated, so 24.5.dp draws as a 24-unit arrow. The halving below also
    // rounds down: width 25 gives a depth of 12.
    val arrowWidth = width.value.toInt()

    // The arrow is half as deep as it is wide along the direction it points to.
    val arrowSize: IntSize =
        when (direction) {
            ArrowDirection.ToBottom -> IntSize(arrowWidth, arrowWidth / 2)
            ArrowDirection.ToRight -> IntSize(arrowWidth / 2, arrowWidth)
        }

    // Inverting rotates the drawn shape 180 degrees, so a ToBottom arrow points up, but the
    // laid-out size stays the same.
    Box(
        modifier =
            modifier
                .then(if (invert) Modifier.rotate(180f) else Modifier)
                .background(color = CALLOUT_BACKGROUND.current, shape = ArrowShape(direction))
                .size(arrowSize.width.dp, arrowSize.height.dp),
    )
}

/**
 * The horizontal padding places the arrow one arrow width in from the start edge, e.g. 24dp with
 * the default width.
 */
@Composable
private fun TopArrow(
    modifier: Modifier = Modifier,
    invert: Boolean = false,
    width: Dp = DefaultArrowWidth,
) =
    Row(
        modifier.padding(horizontal = width),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) { Arrow(ArrowDirection.ToBottom, invert = invert, width = width) }

/**
 * The vertical padding places the arrow one arrow width below the top edge.
 */
@Composable
private fun StartArrow(
    modifier: Modifier = Modifier,
    invert: Boolean = false,
    width: Dp = DefaultArrowWidth,
) =
    Column(
        modifier.padding(vertical = width),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) { Arrow(ArrowDirection.ToRight, invert = invert, width = width) }
