package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

import com.jetbrains.toolbox.demo.localI18n

import compose.navigation.Navigator

private val STRING_MASKS = intArrayOf(85, 1, 64, 125, 6, 83, 117)

// The file's strings are kept encoded and decoded when the file is loaded.
private val STRINGS: Array<String> = mutableListOf<String>().apply {
    unpackStrings("", 6, 3, this)
    unpackStrings("", 28, 91, this)
}.toTypedArray()

private val NAVIGATOR_MISSING_MESSAGE: String =
    decodeString(75, prepareChars("", 0x7b), intArrayOf(95, 66, 25, 28, 37, 45, 123))

val LocalNavigator: ProvidableCompositionLocal<Navigator> =
    compositionLocalOf { error(NAVIGATOR_MISSING_MESSAGE) }

@Composable
fun Navigator.getBackLabel(): String {
    val translator = localI18n.current
    val previousScreen = this.previousScreen.value
    return if (previousScreen == Screen.Main) {
        translator.tr(mainPageTab.name)
    } else {
        previousScreen?.getTitle() ?: translator.tr(STRINGS[4])
    }
}

// The first entry has a known length; every further entry is preceded by a char holding its length.
private fun unpackStrings(blob: String, firstLength: Int, key: Int, into: MutableList<String>) {
    var length = firstLength
    var position = 0
    while (true) {
        into += decodeString(key, prepareChars(blob.substring(position, position + length), 0x75), STRING_MASKS)
        position += length
        if (position >= blob.length) return
        length = blob[position].code
        position++
    }
}

private fun prepareChars(text: String, singleMask: Int): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) chars[0] = (chars[0].code xor singleMask).toChar()
    return chars
}

private fun decodeString(key: Int, chars: CharArray, masks: IntArray): String {
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor masks[index % 7])).toChar()
    }
    return String(chars).intern()
}
