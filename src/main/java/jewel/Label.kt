package jewel

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString

/** A caption; [inlineContent] fills the placeholders of the text. */
@Composable
fun Label(text: String, modifier: Modifier = Modifier, inlineContent: Map<String, InlineTextContent> = emptyMap()) =
    Label(AnnotatedString(text), modifier, inlineContent)

/** A caption with styled parts; [inlineContent] fills the placeholders of the text. */
@Composable
fun Label(text: AnnotatedString, modifier: Modifier = Modifier, inlineContent: Map<String, InlineTextContent> = emptyMap()) =
    Text(text, modifier, style = MaterialTheme.typography.body2, inlineContent = inlineContent)

/** Labels placed beside something. */
object PositionedLabels {
    /** A label at the right of what it belongs to. */
    @Composable
    fun right(text: String) = Label(text)
}
