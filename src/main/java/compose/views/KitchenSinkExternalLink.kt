/*
 * Shows an external link whose text and content description come from a string array built once,
 * when the object is initialized. split cuts the packed literal into up to count segments and
 * turns each into a string with prepareChars and decode.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link

internal object KitchenSinkExternalLink {
    /**
     * Strings decoded once from a packed literal.
     */
    private val texts: Array<String> = split(
        packed = "",
        firstLength = 13,
        count = 3,
        key = 72,
    )

    /**
     * The first segment has the fixed length firstLength. Each later segment starts with one char
     * whose code is its length; for example, a code of 5 means the next 5 chars are that segment.
     * The parts are filled in order.
     */
    private fun split(packed: String, firstLength: Int, count: Int, key: Int): Array<String> {
        val parts = Array<String?>(count) { "" }
        var part = 0
        var length = firstLength
        var start = 0
        while (packed.length > 0) {
            parts[part++] = decode(key, prepareChars(packed.substring(start, start + length)))
            start += length
            // This break keeps the loop from reading a length char beyond the end of the literal.
            if (start >= packed.length) break
            // each later segment is preceded by one char holding its length
            length = packed[start].code
            start++
        }
        @Suppress("UNCHECKED_CAST")
        return parts as Array<String>
    }

    private fun prepareChars(s: String): CharArray {
        val cs = s.toCharArray()
        // Only a one-char segment is changed here: it gets an XOR with 0x2.
        if (cs.size < 2) cs[0] = (cs[0].code xor 0x2).toChar()
        return cs
    }

    /**
     * The char at position i is XORed with seed XOR a constant picked by i % 7, so the constants
     * repeat every seven chars; the result is interned.
     */
    private fun decode(seed: Int, cs: CharArray): String {
        for (i in cs.indices) {
            val m = when (i % 7) {
                0 -> 0x63
                1 -> 0x17
                2 -> 0x2F
                3 -> 0x26
                4 -> 0x75
                5 -> 0x1F
                else -> 0x2
            }
            cs[i] = (cs[i].code xor (seed xor m)).toChar()
        }
        return String(cs).intern()
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        // texts[0] is the visible text and texts[1] is the content description; external = true
        // marks the link as external.
        Link(texts[0], contentDescription = texts[1], external = true)
    }
}
