/*
 * Draws icons sized on the unit grid and centred in a box that can be larger, so a small glyph can
 * take up a bigger space. The ImageVector overload turns the vector into a painter and delegates
 * to the painter overload. IconButton uses the vector overload inside Material's icon button.
 */
package jewel

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.Dp

/** An icon of [size], centred in a box of [boxSize]. */
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    size: Dp = 2.unit,
    boxSize: Dp = size,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
) = Icon(rememberVectorPainter(imageVector), contentDescription, size, boxSize, modifier, tint)

/** An icon drawn by [painter], of [size], centred in a box of [boxSize]. */
@Composable
fun Icon(
    painter: Painter,
    contentDescription: String?,
    size: Dp = 2.unit,
    boxSize: Dp = size,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
) {
    // The box takes boxSize and the glyph takes size. By default both are 2.unit, which is 16 dp.
    // A size of 2.unit in a boxSize of 3.unit leaves a 16 dp glyph with 4 dp on each side.
    Box(modifier.size(boxSize), contentAlignment = Alignment.Center) {
        androidx.compose.material.Icon(painter, contentDescription, Modifier.size(size), tint)
    }
}

/** A button that shows only an [icon]; [contentDescription] names what it does. */
@Composable
fun IconButton(
    icon: ImageVector,
    iconSize: Dp,
    size: Dp,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    // size sets the whole button and iconSize sets the glyph, whose box equals it. The default
    // tint here is the plain content colour, without the LocalContentAlpha factor that Icon
    // applies.
    androidx.compose.material.IconButton(onClick, modifier.size(size)) {
        Icon(icon, contentDescription, iconSize, tint = tint)
    }
}
