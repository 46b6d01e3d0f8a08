/*
 * Lays out the proxy host and port inputs side by side in a row. They are weighted 0.75 and 0.2,
 * with a 0.05 spacer between them, so together they fill the full width. Each input shows the
 * current settings value and sends edits to its own SettingsManager updater. Placeholders come
 * from a length-prefixed string table that is decoded once, when the file initialises.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import jewel.Input

import org.xnap.commons.i18n.I18n

internal fun ProxySectionHostPort(
    i18n: I18n,
    settings: State<SelfSettings>,
    settingsManager: SettingsManager
): @Composable RowScope.() -> Unit =
    {
        Input(
            settings.value.proxy.host,
            modifier = Modifier.weight(0.75f),
            onValueChange = ProxySectionHostChange(settingsManager),
            placeholder = i18n.tr(hostPortStrings[0]),
        )

        Spacer(modifier = Modifier.weight(0.05f))

        Input(
            if (settings.value.proxy.port == 0) {
                ""
            } else {
                // A port of 0, which ProxySectionPortChange stores for blank or unparsable text,
                // is shown as an empty field so the placeholder appears instead.
                settings.value.proxy.port.toString()
            },
            modifier = Modifier.weight(0.2f),
            onValueChange = ProxySectionPortChange(settingsManager),
            placeholder = i18n.tr(hostPortStrings[1]),
        )
    }

// Encoded string table: the first entry is 7 chars long, each further entry is prefixed by its length.
private val hostPortStrings: Array<String> = decodeStrings()

/**
 * Same walk as the URL table, but the first entry is seven chars long, there are three slots and
 * the key is 86.
 */
private fun decodeStrings(): Array<String> {
    val data = ""
    val result = Array<String?>(3) { "" }
    var index = 0
    var length = '\u0007'.code
    var position = -1
    while (data.length > 0) {
        position++
        result[index++] = decodeChars(86, unmaskChars(data.substring(position, position + length)))
        position += length
        if (position >= data.length) {
            break
        }
        length = data[position].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun unmaskChars(text: String): CharArray {
    val chars = text.toCharArray()
    // A one-char slice also gets an XOR with 0x28.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x28).toChar()
    }
    return chars
}

/**
 * Each char is XORed with the key combined with the mask for its index modulo 7.
 */
private fun decodeChars(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 84
            1 -> 66
            2 -> 107
            3 -> 127
            4 -> 127
            5 -> 112
            else -> 40
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
