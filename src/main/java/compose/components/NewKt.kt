/*
 * Draws a small "new" badge, either as a text label or as a bare dot, and colors both from the
 * same indicator composition locals. The label's default text comes from a string table built once
 * when the file loads, and it is passed through the LocalI18n translator before display.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.LocalI18n
import jewel.unit
import unnamed.NEW_INDICATOR_BACKGROUND
import unnamed.NEW_INDICATOR_CONTENT_COLOR

// String table decoded at load time from packed segments, each segment with its own key.
private val strings: Array<String> = decodeStrings()

@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
    val result = Array<String?>(5) { "" }
    var count = 0
    var data = ""
    var chunk = '\u000b'.code
    var pos = -1
    var key = 84
    var secondPart = false
    while (data.length > 0) {
        pos++
        result[count++] = decode(key, unmaskShort(data.substring(pos, pos + chunk)))
        pos += chunk
        if (pos < data.length) {
            chunk = data[pos].code
            continue
        }
        if (secondPart) {
            break
        }
        secondPart = true
        data = ""
        chunk = 3
        pos = -1
        key = 61
    }
    return result as Array<String>
}

private fun unmaskShort(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x54).toChar()
    }
    return chars
}

/**
 * XORs each character with the key combined with a mask that repeats every seven positions, so one
 * key gives different results at different indices, and then interns the string.
 */
private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 51
            1 -> 33
            2 -> 47
            3 -> 88
            4 -> 96
            5 -> 125
            else -> 84
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * The default text reads slot 3 of the table, so the table must hold at least four entries.
 */
@Composable
fun NewLabel(
    modifier: Modifier = Modifier,
    text: String = LocalI18n.current.tr(strings[3])
) = Surface(
    modifier = modifier,
    shape = MaterialTheme.shapes.small,
    color = NEW_INDICATOR_BACKGROUND.current,
    contentColor = NEW_INDICATOR_CONTENT_COLOR.current
) {
    CompositionLocalProvider(
        LocalTextStyle provides MaterialTheme.typography.body2
    ) {
        Text(
            modifier = Modifier.padding(
                horizontal = 0.75.unit,
                vertical = 0.25.unit
            ),
            text = text
        )
    }
}

@Composable
fun NewIndicator(
    modifier: Modifier = Modifier
) = Surface(
    modifier = modifier.size(1.unit),
    shape = MaterialTheme.shapes.small.copy(CornerSize(50)),
    color = NEW_INDICATOR_BACKGROUND.current
) {  }
