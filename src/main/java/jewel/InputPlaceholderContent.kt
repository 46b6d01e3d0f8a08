/*
 * Shows the placeholder on one unwrapped line in the given style; its colour is read from a State,
 * and it can only be called inside an AnimatedVisibilityScope.
 */
package jewel

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

@Composable
internal fun AnimatedVisibilityScope.InputPlaceholderContent(
    placeholder: String,
    placeholderColor: State<Color>,
    textStyle: TextStyle,
) {
    Text(
        text = placeholder,
        color = placeholderColor.value,
        softWrap = false,
        style = textStyle
    )
}
