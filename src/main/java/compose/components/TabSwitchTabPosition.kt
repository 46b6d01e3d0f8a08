/*
 * Holds a tab's left edge and width in Dp and derives its right edge from them. equals and
 * hashCode both use only left and width, so two positions with the same layout compare and hash
 * alike. toString builds its text from three pieces that the companion produces once, when it is
 * first loaded.
 */
package compose.components

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.Dp

/** Immutable class that represents the positioning information of a tab. */
@Immutable
internal class TabSwitchTabPosition(
    left: Dp,
    width: Dp
) {
    val left = left
    val width = width
    /**
     * Computed on every read from the two stored values, so it needs no storage of its own and no
     * place in equals.
     */
    val right: Dp
        get() = left + width

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TabSwitchTabPosition) return false

        if (left != other.left) return false
        if (width != other.width) return false

        return true
    }

    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + width.hashCode()
        return result
    }

    /**
     * Piece 1 precedes left, piece 2 precedes right and piece 0 precedes width.
     */
    override fun toString(): String =
        "${toStringParts[1]}$left${toStringParts[2]}$right${toStringParts[0]}$width"

    private companion object {
        // Text pieces used by toString, kept in encoded form and decoded once.
        val toStringParts: Array<String> = decodeParts()

        /**
         * Reads length-prefixed segments. The first segment is 8 chars long, and each later
         * segment takes its length from the char code just before it. start begins at -1, so the
         * increment lands on the first char and afterwards skips each length char. The array has
         * room for three segments.
         */
        private fun decodeParts(): Array<String> {
            val encoded = ""
            val parts = Array(3) { "" }
            var count = 0
            var start = -1
            var partLength = 8
            while (encoded.length > 0) {
                start++
                parts[count++] = decode(3, encoded.substring(start, start + partLength).toCharArray())
                start += partLength
                if (start >= encoded.length) break
                partLength = encoded[start].code
            }
            return parts
        }

        /**
         * Each char is XORed with key XOR a mask picked by its index modulo 7, and a one-char
         * array gets one extra XOR first. The result is interned, so equal decoded text shares one
         * instance.
         */
        private fun decode(key: Int, chars: CharArray): String {
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x7e).toChar()
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 121
                    1 -> 103
                    2 -> 97
                    3 -> 85
                    4 -> 106
                    5 -> 16
                    else -> 126
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
