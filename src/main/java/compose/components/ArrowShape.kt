/*
 * Builds a triangular callout-arrow shape: the direction picks three corner points scaled to the
 * given size, and those points are traced into a path outline.
 */
package compose.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/** The way a callout arrow points. */
enum class ArrowDirection { ToBottom, ToRight }

class ArrowShape(private val direction: ArrowDirection) : Shape {
    private fun getPathPoints(size: Size): List<Pair<Float, Float>> {
        return when (direction) {
            // The top edge spans the full width and the tip sits at bottom center; for a 20x10
            // size the points are (0,0), (10,10) and (20,0).
            ArrowDirection.ToBottom ->
                listOf(
                    0f to 0f,
                    size.width / 2 to size.height,
                    size.width to 0f
                )

            // The left edge spans the full height and the tip sits at the middle of the right
            // edge.
            ArrowDirection.ToRight ->
                listOf(
                    0f to 0f,
                    size.width to size.height / 2,
                    0f to size.height
                )
        }
    }

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val pathPoints = getPathPoints(size)
        val path = Path().apply {
            // The first point starts the path and each later point adds a straight segment from
            // the previous one.
            pathPoints.forEachIndexed { index, offset ->
                if (index == 0) {
                    moveTo(offset.first, offset.second)
                } else {
                    lineTo(offset.first, offset.second)
                }
            }
        }
        return Outline.Generic(path)
    }
}
