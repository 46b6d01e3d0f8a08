package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import jewel.dialogText
import jewel.unit
import unnamed.CALLOUT_BACKGROUND
import unnamed.CALLOUT_TEXT_COLOR

/**
 * Minimum width and height of the callout content.
 */
internal val DefaultPaddedArrowWidth: Dp = 16.unit + (8.unit * 1.4142F)

/**
 * Renders the content of a callout using the callout text style, text color and background.
 *
 * @param content The content of the callout.
 */
@Composable
private fun CalloutContent(
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalTextStyle provides MaterialTheme.typography.dialogText,
        LocalContentColor provides CALLOUT_TEXT_COLOR.current,
        LocalContentAlpha provides CALLOUT_TEXT_COLOR.current.alpha,
    ) {
        Box(
            modifier =
            Modifier
                .background(CALLOUT_BACKGROUND.current, RoundedCornerShape(0.5.unit))
                .sizeIn(
                    minWidth = DefaultPaddedArrowWidth,
                    minHeight = DefaultPaddedArrowWidth,
                    maxWidth = 280.dp,
                )
                .padding(2.unit),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}
