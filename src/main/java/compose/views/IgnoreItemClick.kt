/*
 * A (String) -> Unit handler that ignores every value. When the object is initialized, it also
 * builds a private interned string by an in-place XOR pass over a literal's chars. invoke never
 * reads that string.
 */
package compose.views

internal object IgnoreItemClick : (String) -> Unit {
    override fun invoke(value: String) = Unit

    // Name of the invoke parameter, decoded when the object is first used
    private val parameterName = "".let { s ->
        val chars = s.toCharArray()
        // A one-char input gets an extra XOR with 107 before the positional pass.
        if (chars.size == 1) {
            val c = chars[0]
            val k = 107
            chars[0] = (k xor c.code).toChar()
        }
        decodeString(44, chars)
    }

    /**
     * Each char is XORed with keyInt XOR a constant chosen by i % 7, so index 7 reuses index 0's
     * constant.
     */
    private fun decodeString(keyInt: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val c = chars[i]
            val k = keyInt xor when (i % 7) {
                0 -> 14
                1 -> 117
                2 -> 70
                3 -> 110
                4 -> 41
                5 -> 104
                else -> 107
            }

            chars[i] = (c.code xor k).toChar()
        }

        return String(chars).intern()
    }
}
