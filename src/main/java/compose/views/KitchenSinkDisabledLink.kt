/*
 * Shows a disabled link whose label comes from a string array built once, when the object is
 * initialized. split walks the packed literal and cuts it into segments. Each segment goes through
 * prepareChars and then decode before it is stored. The composable reads only texts[1].
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link

internal object KitchenSinkDisabledLink {
    /**
     * Strings decoded once from a packed literal.
     */
    private val texts: Array<String> = split(
        packed = "",
        firstLength = 11,
        count = 2,
        key = 71,
    )

    /**
     * The first segment is firstLength chars long, and every later segment is preceded by one char
     * giving its length. count must be at least the number of segments, because each segment takes
     * the next slot.
     */
    private fun split(packed: String, firstLength: Int, count: Int, key: Int): Array<String> {
        val parts = Array<String?>(count) { "" }
        var part = 0
        var length = firstLength
        var start = 0
        while (packed.length > 0) {
            parts[part++] = decode(key, prepareChars(packed.substring(start, start + length)))
            start += length
            // The loop stops once start reaches the end, so no length char is read past the
            // literal.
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
        // A one-char segment gets an extra XOR with 0xF before decode.
        if (cs.size < 2) cs[0] = (cs[0].code xor 0xF).toChar()
        return cs
    }

    /**
     * Changes cs in place, XORing the char at index i with seed XOR a constant picked by i % 7;
     * for example, index 8 uses the same constant as index 1.
     */
    private fun decode(seed: Int, cs: CharArray): String {
        for (i in cs.indices) {
            val m = when (i % 7) {
                0 -> 0x4F
                1 -> 0x4B
                2 -> 0x32
                3 -> 0x49
                4 -> 0x15
                5 -> 0x48
                else -> 0xF
            }
            cs[i] = (cs[i].code xor (seed xor m)).toChar()
        }
        return String(cs).intern()
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        // The click handler is empty and enabled is false, so the link only shows its disabled
        // look.
        Link(texts[1], onClick = {}, enabled = false)
    }
}
