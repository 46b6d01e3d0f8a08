/*
 * Defines the window's light and dark Material colour sets and picks one by isDark. Any colour not
 * set here keeps Material's default for that set.
 */
package jewel

import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val lightTheme: Colors = lightColors(
    primary = Color(0xFF3574F0),
    primaryVariant = Color(0xFF2B5FC4),
    secondary = Color(0xFF3574F0),
    background = Color(0xFFF7F8FA),
    surface = Color.White,
    error = Color(0xFFDB3B4B),
    onError = Color(0xFFDB3B4B),
)

/**
 * As in the light set, primary and secondary are the same colour, and primaryVariant is one step
 * darker.
 */
val darkTheme: Colors = darkColors(
    primary = Color(0xFF548AF7),
    primaryVariant = Color(0xFF3574F0),
    secondary = Color(0xFF548AF7),
    background = Color(0xFF1E1F22),
    surface = Color(0xFF2B2D30),
    error = Color(0xFFE55765),
    onError = Color(0xFFE55765),
)

/** The look of the window, light or dark. */
@Composable
fun JewelTheme(isDark: Boolean, content: @Composable () -> Unit) =
    MaterialTheme(colors = if (isDark) darkTheme else lightTheme, content = content)
