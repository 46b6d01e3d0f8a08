/*
 * Turns parsed jsoup nodes into Compose UI. Headers and paragraphs get top padding scaled from
 * their font size, list items get a bullet column beside their content, and images are loaded
 * through the external resource loader and drawn either as a still bitmap or through GifAnimation.
 * Text goes to Content and nested nodes go to Container. Tag and attribute names come from the
 * strings table, which is XOR-decoded from packed blobs when the companion object is initialized.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import jewel.unit
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

internal class Elements {

    companion object {

        @Composable
        fun Header(level: Int, nodes: List<Node>, style: TextStyle) {
            CompositionLocalProvider(
                LocalContentColor provides if (MaterialTheme.colors.isLight) MaterialTheme.colors.onBackground else Color.White,
            ) {
                // The level is turned into a string key for paddingRatios, and getValue throws
                // NoSuchElementException for any key the map lacks.
                val paddings = verticalPaddings(style.fontSize.value, paddingRatios.getValue("$level"))
                Content(nodes, style, Modifier.padding(paddings))
            }
        }

        @Composable
        fun Paragraph(nodes: List<Node>, style: TextStyle) {
            // The empty key maps to 0.25f, so a 16 sp paragraph gets 4 dp of top padding.
            val paddings = verticalPaddings(style.fontSize.value, paddingRatios.getValue(""))
            Content(nodes, style, Modifier.padding(paddings))
        }

        @Composable
        fun Li(nodes: List<Node>, style: TextStyle) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Content(
                    listOf(TextNode(computeListBullet(nodes.firstOrNull()))),
                    style,
                    Modifier.padding(end = 1.unit),
                )
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Container(nodes)
                }
            }
        }

        private fun computeListBullet(node: Node?): String {
            // Finds the nearest enclosing list, starting at the node itself; without one the
            // bullet is empty.
            val list = node?.parentList() ?: return ""
            val bullet = when (list.tagName()) {
                // Numbered case: the bullet is the 1-based position of the node's parent among the
                // list's children tagged strings[5]. If the parent is not among them, indexOf
                // gives -1 and the text becomes "0". The !! holds because list is non-null only
                // when node is non-null.
                strings[7] -> {
                    list.children().filter { it.tagName() == strings[5] }
                        .indexOf(node!!.parent()) + 1
                }

                else -> {
                    if (list.parent()?.tagName() == strings[8]) "" else ""
                }
            }
            return bullet.toString()
        }

        /**
         * Walks up parent links until it reaches an Element whose tag is strings[0] or
         * strings[23], or runs out of ancestors.
         */
        private fun Node?.parentList(): Element? {
            var p: Node? = this
            while (p != null) {
                if (p is Element && (p.tagName() == strings[0] || p.tagName() == strings[23])) {
                    return p
                } else {
                    p = p.parent()
                }
            }
            return null
        }

        @Composable
        fun Img(node: Node) {
            val loader = LocalExternalResourceLoader.current
            // Bytes start empty and are replaced only on a successful load. A failed load keeps
            // the previous bytes, and an exception is swallowed by runCatching.
            var bytes by remember { mutableStateOf<ByteArray>(ByteArray(0)) }
            val url = node.attr(strings[21])
            // Keyed on url, so the effect is restarted and the image reloaded whenever the
            // attribute changes.
            LaunchedEffect(url) {
                runCatching { loader.load(url) }.onSuccess { bytes = it }
            }
            // nothing to show until the image has loaded
            if (bytes.isEmpty()) return
            val img = Image.makeFromEncoded(bytes)
            if (url.endsWith(strings[27])) {
                val explicitWidth = node.attr(strings[9]).toIntOrNull()
                val explicitHeight = node.attr(strings[20]).toIntOrNull()
                val ratio = img.width.toFloat() / img.height
                // Width comes from the explicit width, else from the height times the aspect
                // ratio, else from the natural width, then is capped at 392. For an 800x400 image
                // with only a height of 100, the ratio is 2, the width is 200, and both scales
                // come out at 0.25.
                val requestedWidth = (explicitWidth ?: explicitHeight?.let { (it * ratio).toInt() } ?: img.width)
                    .coerceAtMost(392)
                GifAnimation(
                    codec = Codec.makeFromData(Data.makeFromBytes(bytes)),
                    xScale = requestedWidth / img.width.toFloat() ,
                    yScale = requestedWidth / ratio / img.height,
                )
            } else {
                Image(img.toComposeImageBitmap(), node.attr(strings[12]))
            }
        }

        private fun verticalPaddings(fontSize: Float, ratio: Float): PaddingValues {
            // Only the top edge is padded, so spacing comes from the gap above each block.
            return PaddingValues(top = (fontSize * ratio).dp, bottom = 0.dp)
        }

        private val paddingKeys: Array<String> = decodeStrings(
            6,
            "", 2, 27,
            "", 2, 67,
            0x63, intArrayOf(108, 88, 126, 39, 18, 44, 99),
        )

        /**
         * Ratios are read by Header and Paragraph through getValue. This map reads paddingKeys, so
         * it must stay declared after it.
         */
        private val paddingRatios: Map<String, Float> = mapOf(
            paddingKeys[3] to 0.67f,
            paddingKeys[5] to 0.83f,
            paddingKeys[4] to 1f,
            paddingKeys[0] to 1.33f,
            paddingKeys[1] to 1.67f,
            paddingKeys[2] to 2.33f,
            "" to 0.25f,
        )

        private val strings: Array<String> = decodeStrings(
            34,
            "", 2, 96,
            "", 50, 95,
            9, intArrayOf(3, 25, 67, 87, 45, 10, 9),
        )

        // Strings are kept encoded: each blob holds length-prefixed segments, every segment
        // is XOR-decoded with the blob's key and a table indexed by character position.
        private fun decodeStrings(
            size: Int,
            first: String, firstLength: Int, firstKey: Int,
            second: String, secondLength: Int, secondKey: Int,
            singleMask: Int, table: IntArray,
        ): Array<String> {
            // Slots not filled by either blob keep "", so the unchecked cast never exposes a null.
            val result = Array<String?>(size) { "" }
            val count = decodeBlob(first, firstLength, firstKey, singleMask, table, result, 0)
            // The second blob writes from where the first stopped, so indices run on across both
            // blobs.
            decodeBlob(second, secondLength, secondKey, singleMask, table, result, count)
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun decodeBlob(
            blob: String,
            firstLength: Int,
            key: Int,
            singleMask: Int,
            table: IntArray,
            out: Array<String?>,
            start: Int,
        ): Int {
            var count = start
            var length = firstLength
            var index = -1
            // The first segment starts at index 0 with firstLength characters, and each later one
            // is preceded by a char whose code is its length. For lengths 2 and then 3 in a
            // six-char blob, the code reads chars 0-1, reads the length 3 at index 2, reads chars
            // 3-5, and returns once index reaches 6.
            while (blob.length > 0) {
                index++
                out[count++] = decode(blob.substring(index, index + length), key, singleMask, table)
                index += length
                if (index >= blob.length) {
                    return count
                }
                length = blob[index].code
            }
            return count
        }

        private fun decode(segment: String, key: Int, singleMask: Int, table: IntArray): String {
            val chars = segment.toCharArray()
            if (chars.size < 2) {
                // Single-char segments get an extra XOR with singleMask before the per-position
                // pass.
                chars[0] = (chars[0].code xor singleMask).toChar()
            }
            for (i in chars.indices) {
                // The table is cycled every 7 positions and combined with the blob key.
                chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
            }
            // The result is interned, so equal decoded names share one instance.
            return String(chars).intern()
        }
    }
}
