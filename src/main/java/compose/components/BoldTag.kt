/*
 * Appends a tag's content to an AnnotatedString builder as bold text.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight

internal class BoldTag(override val id: String, override val content: String) : Tag {

    override val name: TagName
        get() = TagName.Bold

    @Composable
    override fun AnnotatedString.Builder.annotate(
        annotated: Boolean
    ) {
        // The bold style covers only text appended before pop(), so later text stays unbolded.
        pushStyle(
            SpanStyle(
                fontWeight = FontWeight.Bold,
            )
        )
        append(content)
        pop()
    }

}
