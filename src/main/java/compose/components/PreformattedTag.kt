/*
 * Appends a preformatted tag's raw content to an annotated string in the secondary text color.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import unnamed.SECONDARY_TEXT_COLOR

/**
 * Represents a `<pre>` tag
 */
internal class PreformattedTag(
    override val id: String, override val content: String
) : Tag {
    override val name: TagName
        get() = TagName.Preformatted

    @Composable
    override fun AnnotatedString.Builder.annotate(annotated: Boolean) {
        // Popping right after the append limits the color to this tag's text, not anything
        // appended to the builder later.
        pushStyle(SpanStyle(color = SECONDARY_TEXT_COLOR.current))
        append(content)
        pop()
    }


    @Composable
    override fun toAnnotatedString(annotated: Boolean): AnnotatedString {
        // Uses the Tag default unchanged.
        return super.toAnnotatedString(annotated)
    }
}
