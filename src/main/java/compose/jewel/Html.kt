/*
 * Draws a small HTML fragment as Compose text. Jsoup parses the body, groupNodes splits the
 * top-level nodes into runs of inline nodes and single block elements, and Container lays out each
 * group, recursing into lists. Each inline run becomes one annotated string built by appendNode,
 * which maps bold, italic, code and link tags to span styles. GifAnimation, which stands apart
 * from this path, steps through an animated image's frames on a timer.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import kotlinx.coroutines.delay
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Image
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

/**
 * Each of these tags becomes its own group; every other tag stays in the inline text around it.
 */
private val blockTags = setOf("p", "div", "pre", "blockquote", "ul", "ol", "li", "img", "h1", "h2", "h3", "h4", "h5", "h6")

/** Shows a small HTML text: paragraphs, headings, lists, images and inline styles. */
@Composable
fun SimpleHtmlView(html: String) {
    // Parsing is remembered per html string, so it runs again only when the text changes.
    val nodes = remember(html) { Jsoup.parseBodyFragment(html).body().childNodes() }
    Column { Container(nodes) }
}

/** Lays out [nodes]: each run of inline nodes as one text, each block element after its kind. */
@Composable
internal fun Container(nodes: List<Node>) {
    val typography = MaterialTheme.typography
    for (group in groupNodes(nodes)) {
        if (!group.isBlock) {
            Content(group.nodes, typography.body2)
            continue
        }
        // groupNodes always puts exactly one element in a block group, so this single call never
        // fails.
        val element = group.nodes.single() as Element
        // List tags add no layout of their own; their children are grouped and laid out again.
        when (element.tagName()) {
            "ul", "ol" -> Container(element.childNodes())
            "li" -> Elements.Li(element.childNodes(), typography.body2)
            "img" -> Elements.Img(element)
            "h1", "h2" -> Elements.Paragraph(element.childNodes(), typography.h6)
            "h3", "h4", "h5", "h6" -> Elements.Paragraph(element.childNodes(), typography.subtitle1)
            else -> Elements.Paragraph(element.childNodes(), typography.body2)
        }
    }
}

private fun groupNodes(nodes: List<Node>): List<NodeGroup> {
    val groups = mutableListOf<NodeGroup>()
    val inline = mutableListOf<Node>()
    fun flush() {
        // Runs made only of blank text are dropped, so "\n" between two p tags yields nothing,
        // while "a <b>b</b>" stays one group.
        if (inline.any { it !is TextNode || !it.isBlank }) groups += NodeGroup(false, inline.toList())
        inline.clear()
    }
    for (node in nodes) {
        // A block element ends the current inline run first, keeping the document order.
        if (node is Element && node.tagName() in blockTags) {
            flush()
            groups += NodeGroup(true, listOf(node))
        } else {
            inline += node
        }
    }
    // The final flush keeps inline text that follows the last block.
    flush()
    return groups
}

/** Shows inline [nodes] as one styled text. */
@Composable
internal fun Content(nodes: List<Node>, style: TextStyle, modifier: Modifier = Modifier) {
    val linkColor = MaterialTheme.colors.primary
    // Remembered by node list and link colour, so a theme change rebuilds the styles.
    val text = remember(nodes, linkColor) {
        buildAnnotatedString { nodes.forEach { appendNode(it, SpanStyle(color = linkColor)) } }
    }
    Text(AnnotatedString(text.text.trim(), text.spanStyles), modifier, style = style)
}

private fun AnnotatedString.Builder.appendNode(node: Node, linkStyle: SpanStyle) {
    // A lambda so the cast runs only in the element branches; text nodes never reach it.
    val children = { (node as Element).childNodes().forEach { appendNode(it, linkStyle) } }
    when {
        node is TextNode -> append(node.text())
        node !is Element -> {}
        // Jsoup's text() collapses whitespace, so br is the only way to get a line break in an
        // inline run.
        node.tagName() == "br" -> append('\n')
        // Styles nest: b around i around "x" gives bold italic "x".
        node.tagName() in setOf("b", "strong") -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { children() }
        node.tagName() in setOf("i", "em") -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { children() }
        node.tagName() == "code" -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) { children() }
        // Links only change appearance, with no click handling; unknown tags such as span keep
        // their children unstyled.
        node.tagName() == "a" -> withStyle(linkStyle.copy(textDecoration = TextDecoration.Underline)) { children() }
        else -> children()
    }
}

/** Plays the frames of an animated image, scaled by [xScale] and [yScale]. */
@Composable
fun GifAnimation(codec: Codec, xScale: Float, yScale: Float, modifier: Modifier = Modifier) {
    // One bitmap, sized from the codec's image info, is reused for every frame.
    val bitmap = remember(codec) { Bitmap().apply { allocPixels(codec.imageInfo) } }
    var frame by remember(codec) { mutableStateOf(0) }
    LaunchedEffect(codec) {
        // Single-frame images never enter the loop and stay on frame 0; the loop stops when the
        // effect leaves composition or the codec changes.
        while (codec.frameCount > 1) {
            // Each frame waits at least 20 ms: a frame listing 0 or 10 ms waits 20 ms.
            delay(codec.framesInfo[frame].duration.coerceAtLeast(20).toLong())
            // Wraps to the first frame after the last: with 3 frames, 2 goes to 0.
            frame = (frame + 1) % codec.frameCount
        }
    }
    // Decoding runs again only when the frame index changes, writing the frame into the shared
    // bitmap before making the image.
    val image = remember(codec, frame) {
        codec.readPixels(bitmap, frame)
        Image.makeFromBitmap(bitmap).toComposeImageBitmap()
    }
    // Pixel size times scale becomes dp at the current density: 100 px at scale 2 and density 2
    // gives 100 dp, and FillBounds stretches to it.
    val density = LocalDensity.current
    Image(
        image,
        contentDescription = null,
        modifier = modifier.size(
            with(density) { (codec.width * xScale).toDp() },
            with(density) { (codec.height * yScale).toDp() }
        ),
        contentScale = ContentScale.FillBounds
    )
}
