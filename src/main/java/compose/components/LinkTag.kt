/*
 * Renders a link into an AnnotatedString by splitting its content on '|' into a target and display
 * text, attaching the target as a string annotation over a coloured span, and adding a
 * non-breaking space plus an inline-content placeholder for external links. The annotation tag and
 * inline-content ids come from a string table that the companion builds when it loads, by
 * XOR-decoding character chunks.
 */
package compose.components

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import unnamed.LINK_HOVER_COLOR

internal class LinkTag(override val id: String,
                       override val content: String,
                       val external: Boolean) : Tag {
    override val name: TagName
        get() = TagName.Url

    @Composable
    override fun AnnotatedString.Builder.annotate(annotated: Boolean) {
        // Format: "url|text"
        val (target, text) = content.split('|').let {
            val url = it[0]
            // With no '|' the display text falls back to the url, and any pieces after the second
            // are ignored.
            url to (if (it.size > 1) it[1] else url)
        }
        // An annotation and a style are pushed here and both are popped at the end, so the two
        // pops must stay matched with these two pushes.
        pushStringAnnotation(STRINGS[6], target)
        pushStyle(SpanStyle(
            color = if (annotated) LINK_HOVER_COLOR.current else MaterialTheme.colors.secondary
        ))
        append(text)
        if (external) {
            append('\u00A0') // nbsp
            // The id, chosen by annotated, must have an entry in the inline content map used to
            // display this text, or the placeholder stays empty.
            appendInlineContent(if (annotated) STRINGS[1]
            else STRINGS[5])
        }
        pop()
        pop()
    }

    companion object {
        // Encoded string table, decoded from two segments when the class loads.
        private val STRINGS: Array<String> = decodeStrings()

        @JvmField
        val URL_ANNOTATION_TAG: String = STRINGS[9]

        @JvmField
        val EXTERNAL_LINK_CONTENT_ID: String = STRINGS[3]

        @JvmField
        val EXTERNAL_LINK_HOVERED_CONTENT_ID: String = STRINGS[0]

        private fun decodeStrings(): Array<String> {
            val strings = Array<String?>(10) { "" }
            // Each call returns the next free slot, so the second segment fills the table where
            // the first stopped.
            var next = decodeSegment("", 21, 73, strings, 0)
            next = decodeSegment("", 7, 30, strings, next)
            @Suppress("UNCHECKED_CAST")
            return strings as Array<String>
        }

        // Each segment is a run of chunks; every chunk after the first is preceded by its length as a char.
        private fun decodeSegment(data: String, firstLength: Int, key: Int,
                                  into: Array<String?>, start: Int): Int {
            var next = start
            // Starting at -1 lets the increment land on the first character, and after each chunk
            // it skips the length character read below.
            var index = -1
            var length = firstLength
            while (data.length > 0) {
                index++
                into[next++] = decodeChunk(key, prepareChunk(data.substring(index, index + length)))
                index += length
                if (index >= data.length) {
                    return next
                }
                length = data[index].code
            }
            return next
        }

        private fun prepareChunk(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            // Single-character chunks get an extra XOR with 0x3e before the shared decoding.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x3e).toChar()
            }
            return chars
        }

        private fun decodeChunk(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every seven characters and is XORed with the segment key; for
                // example position 8 uses 70 xor key.
                val mask = when (i % 7) {
                    0 -> 71
                    1 -> 70
                    2 -> 28
                    3 -> 76
                    4 -> 30
                    5 -> 109
                    else -> 62
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
