/*
 * Implements Tag for plain runs: it reports the Text kind and appends its content unchanged,
 * ignoring the annotated flag, so hovering changes nothing.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString

/**
 * Plain text, and a tag of an unknown name: its content is shown as it is
 */
internal class TextTag(override val id: String, override val content: String) : Tag {

    override val name: TagName
        get() = TagName.Text

    @Composable
    override fun AnnotatedString.Builder.annotate(annotated: Boolean) {
        append(content)
    }
}
