/*
 * Shows a small spinning indicator in a row, followed by text or custom content, with a gap only
 * when something comes after the spinner.
 */
package compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import jewel.unit

/** A spinning progress indicator, followed by [text] or [content] when given. */
@Composable
fun Loader(
    text: String? = null,
    style: TextStyle = LocalTextStyle.current,
    content: (@Composable () -> Unit)? = null,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(2.unit), strokeWidth = 0.25.unit)
        // The gap depends on either slot, so a bare Loader() is just the spinner.
        if (text != null || content != null) Spacer(Modifier.width(1.unit))
        // With both slots given, the text comes before the content.
        if (text != null) Text(text, style = style)
        content?.invoke()
    }
}
