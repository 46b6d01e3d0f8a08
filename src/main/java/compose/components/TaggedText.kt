/*
 * Parses strings marked with simple tags into Tag objects and renders them as one annotated Text.
 * Each composition rebuilds the annotated string and records the character range each tag took.
 * The last text layout is kept, so a pointer position can be turned into a character offset and
 * then into the tag at that offset. Taps on a LinkTag call onClick; pointer moves set the hovered
 * tag, which is then drawn in its hovered form. The external-link icons are defined here and
 * merged with the caller's.
 */
package compose.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.em
import jewel.Icon
import jewel.icons.Icon
import jewel.icons.icon.externalLink
import unnamed.LINK_HOVER_COLOR

/**
 * The backreference makes the closing name equal the opening one, the lazy group stops at the
 * first such close, and DOT_MATCHES_ALL lets content span lines. Names are word characters only.
 */
private val tagPattern = Regex("<(\\w+)>(.*?)</\\1>", RegexOption.DOT_MATCHES_ALL)

/** Splits [text] into its tags (`<name>content</name>`) and the plain text between them. */
internal fun parseTags(text: String): List<Tag> {
    val tags = mutableListOf<Tag>()
    var end = 0
    for (match in tagPattern.findAll(text)) {
        // Each id is the list size at that moment, a running index as text. For example, "a
        // <b>x</b> c" gives "0" for the text "a ", "1" for b with "x", and "2" for " c". Empty
        // input gives an empty list.
        if (match.range.first > end) tags += TextTag("${tags.size}", text.substring(end, match.range.first))
        tags += Tag.fromRawName(match.groupValues[1], "${tags.size}", match.groupValues[2])
        end = match.range.last + 1
    }
    if (end < text.length) tags += TextTag("${tags.size}", text.substring(end))
    return tags
}

/**
 * Shows [text] with its tags: bold, preformatted, links and icons. A click on a link calls [onClick] with the
 * link's target; [inlineContent] shows the icons by their ids.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TaggedText(
    text: String,
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit = {},
    inlineContent: Map<String, @Composable () -> Unit> = emptyMap(),
) {
    // The text is parsed only when it changes.
    val tags = remember(text) { parseTags(text) }
    var hovered by remember { mutableStateOf<Tag?>(null) }
    // The tap handler is keyed only on tags, so it reads the latest onClick through this state
    // without restarting.
    val currentOnClick by rememberUpdatedState(onClick)
    var layout by remember { mutableStateOf<TextLayoutResult?>(null) }
    // The ranges are rebuilt on every composition, in step with the annotated string.
    val ranges = mutableListOf<Pair<IntRange, Tag>>()
    val annotated = buildAnnotatedString {
        for (tag in tags) {
            val start = length
            append(tag.toAnnotatedString(tag == hovered))
            // The range runs from start up to the new length, exclusive; a tag that appends
            // nothing gets an empty range and can never be hit.
            ranges += (start until length) to tag
        }
    }
    fun linkAt(position: Offset): LinkTag? {
        // Before the first layout there is no geometry, so no link is found.
        val offset = layout?.getOffsetForPosition(position) ?: return null
        // A non-link tag under the pointer yields null, so moving over plain text clears the
        // hover.
        return ranges.firstOrNull { offset in it.first }?.second as? LinkTag
    }
    // The caller's entries come after the defaults, so an id present in both takes the caller's
    // icon.
    val icons = mapOf<String, @Composable () -> Unit>(
        LinkTag.EXTERNAL_LINK_CONTENT_ID to { Icon(Icon.externalLink, null) },
        LinkTag.EXTERNAL_LINK_HOVERED_CONTENT_ID to { Icon(Icon.externalLink, null, tint = LINK_HOVER_COLOR.current) },
    ) + inlineContent
    Text(
        annotated,
        modifier
            .pointerInput(tags) {
                // The target is the part before the first '|'. For "target|label" it is "target";
                // with no '|', it is the whole content.
                detectTapGestures { position -> linkAt(position)?.let { currentOnClick(it.content.substringBefore('|')) } }
            }
            .onPointerEvent(PointerEventType.Move) { hovered = linkAt(it.changes.first().position) }
            .onPointerEvent(PointerEventType.Exit) { hovered = null },
        inlineContent = icons.mapValues { (_, icon) ->
            InlineTextContent(Placeholder(1.em, 1.em, PlaceholderVerticalAlign.TextCenter)) { icon() }
        },
        onTextLayout = { layout = it },
    )
}
