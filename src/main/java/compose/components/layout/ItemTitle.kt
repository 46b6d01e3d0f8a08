/*
 * Builds an item title as one single-line annotated text that can end with an inline icon. An
 * optional secondary description follows on the same line, and optional subtitle and path lines go
 * under it. getTitleIconContent builds the map of the icon's content for the placeholder, and
 * ItemTitle passes it on as inlineContent.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.em
import compose.components.decorations.SecondaryText
import jewel.unit

/**
 * The placeholder in the text and the key in the content map must share this id for the icon to
 * appear.
 */
private const val TITLE_ICON_ID = "titleIcon"

/** Inline content for an item title: [content] drawn as an icon after the title text. */
fun getTitleIconContent(content: @Composable (String) -> Unit): Map<String, InlineTextContent> = mapOf(
    TITLE_ICON_ID to InlineTextContent(
        Placeholder(1.em, 1.em, PlaceholderVerticalAlign.TextCenter),
        content,
    )
)

/**
 * The title of an item, followed by [titleDescription]. The icon of [iconContent] follows the title when
 * [showIcon] or [isSpace] is set, or when the item's repository is on a connected instance ([repoDomain]);
 * [androidContent] is the icon's alternate text.
 * [subtitle] and the [path] (after [descriptionPrefix]) stand under the title.
 */
@Composable
fun ItemTitle(
    title: String = "",
    titleDescription: String? = null,
    subtitle: String? = null,
    isSpace: Boolean = false,
    showIcon: Boolean = false,
    iconContent: Map<String, InlineTextContent>? = null,
    androidContent: String? = null,
    path: String? = null,
    repoDomain: Boolean = false,
    descriptionPrefix: String? = null,
) {
    // The icon needs both content and a reason to show: showIcon set with a null iconContent still
    // gives no icon.
    val withIcon = iconContent != null && (showIcon || isSpace || repoDomain)
    Column {
        Row {
            Text(
                buildAnnotatedString {
                    append(title)
                    // A space separates the title from the icon; the placeholder is 1 em square
                    // and centred on the text.
                    if (withIcon) {
                        append(" ")
                        // This is the icon's alternate text; a null or empty value falls back to
                        // the Unicode replacement character.
                        appendInlineContent(TITLE_ICON_ID, androidContent?.ifEmpty { null } ?: "\uFFFD")
                    }
                },
                Modifier.alignByBaseline(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                inlineContent = iconContent ?: emptyMap(),
            )
            if (titleDescription != null) {
                Spacer(Modifier.width(1.unit))
                // Both texts align by baseline, so the description sits on the title's text line.
                SecondaryText(titleDescription, Modifier.alignByBaseline())
            }
        }
        subtitle?.let { SecondaryText(it) }
        // Joins prefix and path with one space and skips empty parts: "In" and "a/b" give "In
        // a/b", and an empty prefix gives just "a/b".
        path?.let { path -> SecondaryText(listOfNotNull(descriptionPrefix, path).filter { it.isNotEmpty() }.joinToString(" ")) }
    }
}
