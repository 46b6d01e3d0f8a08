/*
 * Is the icon markup tag. While an annotated string is built, it appends an inline-content
 * placeholder whose id is the tag's content; the text's inline-content map must hold that id for
 * an icon to be drawn.
 */
package compose.components

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString

/**
 * Represents an `<icon>` tag: its content is the id of the inline content that shows the icon
 */
internal class IconTag(override val id: String, override val content: String) : Tag {

    override val name: TagName
        get() = TagName.Icon

    @Composable
    override fun AnnotatedString.Builder.annotate(annotated: Boolean) {
        // The placeholder uses the library's default alternate text, since none is passed here.
        appendInlineContent(content)
    }
}
