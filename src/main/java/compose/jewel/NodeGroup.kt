package compose.jewel

import org.jsoup.nodes.Node

class NodeGroup(val isBlock: Boolean, val nodes: List<Node>) {
    companion object {
        private val nullCheckMessage = decryptString(35, toXorChars(""))

        private fun toXorChars(s: String): CharArray {
            val chars = s.toCharArray()
            // Only a single-char array is changed, by XOR with 99.
            if (chars.size != 1)
                return chars
            else {
                chars[0] = (chars[0].code xor 99).toChar()
                return chars
            }
        }

        private fun decryptString(q: Int, encodedChars: CharArray): String {
            for (i in encodedChars.indices) {
                val c = encodedChars[i]
                val p = i % 7
                // The key is q XOR a constant that repeats every 7 positions; for example, index 8
                // has p = 1, so the key is 35 XOR 40 = 11.
                encodedChars[i] = (c.code xor (q xor when (p) {
                    0 -> 61
                    1 -> 40
                    2 -> 73
                    3 -> 17
                    4 -> 45
                    5 -> 3
                    else -> 99
                })).toChar()
            }
            return String(encodedChars).intern()
            }
    }
}
