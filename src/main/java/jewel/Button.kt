/*
 * Draws every button variant on the same Material OutlinedButton and changes only its colours, so
 * all variants share shape, size and padding. Sizes are given in grid units of Number.unit, where
 * 1 unit is 8 dp.
 */
package jewel

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * A push button. A [primary] or [isDefault] button is filled with the primary colour, a [secondary] one is
 * outlined in it; others are plain outlined buttons.
 */
@Composable
fun Button(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isDefault: Boolean = false,
    primary: Boolean = false,
    secondary: Boolean = false,
    isFocused: Boolean = false,
    minSize: Dp = 4.unit,
    externalPadding: PaddingValues = PaddingValues(0.unit),
    isIconButton: Boolean = false,
) {
    // isDefault looks exactly like primary. The first match in the when below wins, so a button
    // that is both primary and secondary is drawn filled.
    val filled = primary || isDefault
    val colors = when {
        filled -> ButtonDefaults.buttonColors()
        // isFocused alone gives the same primary-coloured outline as secondary. With neither flag
        // set, the content takes the onSurface colour.
        secondary || isFocused -> ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.primary)
        else -> ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onSurface)
    }
    // Padding is applied before the minimum size, so externalPadding sits outside the button.
    // minSize bounds width and height, and the default 4.unit is 32 dp. Icon buttons have no inner
    // padding; the others get 12 dp at the sides and 4 dp top and bottom.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.padding(externalPadding).defaultMinSize(minWidth = minSize, minHeight = minSize),
        enabled = enabled,
        colors = colors,
        contentPadding = if (isIconButton) PaddingValues(0.unit) else PaddingValues(horizontal = 1.5.unit, vertical = 0.5.unit),
    ) {
        Text(text, style = MaterialTheme.typography.button)
    }
}
