/*
 * Shows the more icon inside a tooltip area that displays the given text, and supplies an
 * unbounded ripple whose radius is half the icon size so hover feedback stays the size of the
 * icon.
 */
package compose.components

import androidx.compose.foundation.Indication
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import compose.jewel.TooltipArea
import jewel.Icon
import jewel.icons.Icon
import jewel.icons.icon.more
import jewel.unit

@Composable
fun MoreIcon(
    tooltip: String,
): Unit = TooltipArea(
    tooltip
) {
    Icon(
        Icon.more,
        tooltip,
        2.unit,
        MORE_ICON_SIZE
    )
}

val MORE_ICON_SIZE = 3.unit

@Composable
fun MoreIconHoverIndication(): Indication = rememberRipple(
    bounded = false,
    radius = MORE_ICON_SIZE / 2
)
