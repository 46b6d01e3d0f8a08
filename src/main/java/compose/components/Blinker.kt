/*
 * Draws a thin, full-width gradient strip pinned to the top or bottom edge of a Box, fading
 * between the theme's surface colour and transparent. TopBlinker and BottomBlinker only preset the
 * alignment and gradient direction, then delegate to Blinker.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import jewel.unit

val DEFAULT_BLINKER_HEIGHT = 2.5.unit

/**
 * Surface colour sits at the top edge and fades to transparent below it.
 */
@Composable
fun BoxScope.TopBlinker(
    height: Dp = DEFAULT_BLINKER_HEIGHT,
    zIndex: Float = 1.0f,
) = Blinker(
    height = height,
    alignment = Alignment.TopCenter,
    fromColor = MaterialTheme.colors.surface,
    toColor = Color.Transparent,
    zIndex = zIndex,
)


/**
 * Mirrors TopBlinker: transparent at the top of the strip, surface colour at the bottom edge.
 */
@Composable
fun BoxScope.BottomBlinker(
    height: Dp = DEFAULT_BLINKER_HEIGHT,
    zIndex: Float = 1.0f,
) = Blinker(
    height = height,
    alignment = Alignment.BottomCenter,
    fromColor = Color.Transparent,
    toColor = MaterialTheme.colors.surface,
    zIndex = zIndex,
)


/**
 * The vertical gradient runs from fromColor at the strip's top to toColor at its bottom. A zIndex
 * of 1 draws it above siblings left at the default 0 in the same Box.
 */
@Composable
fun BoxScope.Blinker(
    height: Dp,
    alignment: Alignment,
    fromColor: Color,
    toColor: Color,
    zIndex: Float = 1.0f,
) = Spacer(
    Modifier
        .align(alignment)
        .zIndex(zIndex)
        .background(brush = Brush.verticalGradient(listOf(fromColor, toColor)))
        .height(height)
        .fillMaxWidth()
)
