package navigation

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.i18n

private val STRING_MASKS = intArrayOf(3, 117, 95, 74, 21, 84, 27)

// The file's strings are kept encoded and decoded when the file is loaded.
private val STRINGS: Array<String> = MutableList(4) { "" }.apply {
    unpackStrings("", 28, 120, this)
    unpackStrings("", 13, 117, this)
}.toTypedArray()

@Composable
fun Tab.getTitle(): String {
    val translator = LocalI18n.current
    return translator.tr(name)
}

private fun __for_gettext() {
    i18n.tr(STRINGS[1])
    i18n.tr(STRINGS[2])
    i18n.tr(STRINGS[3])
}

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
    if (chars.size < 2) chars[0] = (chars[0].code xor 0x1b).toChar()
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor STRING_MASKS[index % 7])).toChar()
    }
    return String(chars).intern()
}
