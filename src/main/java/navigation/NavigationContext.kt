package navigation

import com.jetbrains.toolbox.fus.FusEnums

data class NavigationContext(
    val from: Screen,
    val to: Screen,
    val generator: FusEnums.UIGenerator,
) {
    override fun toString(): String = "${STRINGS[5]}$from${STRINGS[4]}$to${STRINGS[2]}$generator"
}

private val STRING_MASKS = intArrayOf(44, 13, 42, 72, 38, 67, 68)

// The file's strings are kept encoded and decoded when the file is loaded.
private val STRINGS: Array<String> = MutableList(6) { "" }.apply {
    unpackStrings("", 9, 61, this)
    unpackStrings("", 2, 66, this)
}.toTypedArray()

// The first entry has a known length; every further entry is preceded by a char holding its length.
private fun unpackStrings(blob: String, firstLength: Int, key: Int, into: MutableList<String>) {
    var length = firstLength
    var position = 0
    while (blob.length > 0) {
        into += decodeString(key, prepareChars(blob.substring(position, position + length)))
        position += length
        if (position >= blob.length) return
        length = blob[position].code
        position++
    }
}

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) chars[0] = (chars[0].code xor 0x44).toChar()
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor STRING_MASKS[index % 7])).toChar()
    }
    return String(chars).intern()
}
