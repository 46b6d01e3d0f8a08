/*
 * Builds a composable row body that shows a translated label in the theme's onError color. The
 * translation key comes from an array decoded once at load, chunk by chunk, through maskKey and
 * then decodeKey.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.xnap.commons.i18n.I18n

internal fun manuallyInstalledToolRowContent(
    i18n: I18n,
): @Composable RowScope.() -> Unit = {
    CompositionLocalProvider(
        LocalContentColor provides MaterialTheme.colors.onError
    ) {
        // Uses the second key in the array as the label text.
        Text(i18n.tr(i18nKeys[1]))
    }
}

// Keys are stored encoded as length-prefixed chunks and decoded once on load.
private val i18nKeys: Array<String> = run {
    val data = ""
    val result = Array<String?>(2) { "" }
    var index = 0
    // The first chunk length is fixed; each later length is read from the character right after
    // the previous chunk.
    var chunkLength = '\u0015'.code
    var offset = -1
    while (data.length > 0) {
        // Steps past the length character so the substring starts at the chunk's first character.
        offset++
        result[index++] = decodeKey(25, maskKey(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= data.length) {
            break
        }
        chunkLength = data[offset].code
    }
    // Converts to a non-null array and throws if any slot is null.
    result.requireNoNulls()
}

private fun maskKey(text: String): CharArray {
    val chars = text.toCharArray()
    // Only single-character chunks get an extra xor on their one character.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x22).toChar()
    }
    return chars
}

private fun decodeKey(seed: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The per-position value repeats every seven characters and is combined with the seed
        // before xoring.
        val mix = when (index % 7) {
            0 -> 1
            1 -> 127
            2 -> 30
            3 -> 120
            4 -> 95
            5 -> 56
            else -> 34
        }
        chars[index] = (chars[index].code xor (seed xor mix)).toChar()
    }
    // Interning lets equal keys share one String instance.
    return String(chars).intern()
}
