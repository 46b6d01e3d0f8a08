package compose.views

// A single-character value is additionally masked before the table is applied.
internal fun toXorChars(value: String, mask: Int): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    return chars
}

internal fun decodeString(key: Int, chars: CharArray, table: IntArray): String {
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor table[index % 7])).toChar()
    }
    return String(chars).intern()
}

// Each chunk after the first is preceded by a character holding its length.
internal fun decodeStrings(packed: String, firstLength: Int, key: Int, mask: Int, table: IntArray): List<String> {
    // where the data is absent, the table holds as many empty entries as its first entry is long
    val result = MutableList(if (packed.isEmpty()) firstLength else 0) { "" }
    var length = firstLength
    var index = -1
    while (packed.isNotEmpty()) {
        index++
        result.add(decodeString(key, toXorChars(packed.substring(index, index + length), mask), table))
        index += length
        if (index >= packed.length) {
            break
        }
        length = packed[index].code
    }
    return result
}
