package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.i18n.i18n
import compose.components.decorations.rememberResettableState
import compose.components.layout.ItemSize
import compose.components.layout.ItemTitle
import compose.components.layout.SmallItem
import jewel.ImageFromDataUrl

@Composable
fun ChildTool(openItem: ToolOpenItem, onLaunch: () -> Unit) {
    val title = openItem.feedItem.name
    // Flips back to false on its own 3 seconds after a launch
    var openingState by rememberResettableState(false, 3000L)
    SmallItem(
        {
            ItemTitle(title, if (openingState) i18n.tr(ChildToolTitleStrings.table[0]) else null)
        },
        onClick = {
            openingState = true
            onLaunch()
        },
        icon = { imageSize: Dp ->
            Box(Modifier.width(ItemSize.L.iconSize), contentAlignment = Alignment.CenterEnd) {
                ImageFromDataUrl(
                    openItem.feedItem.iconUrl,
                    title + ChildToolIconStrings.table[4],
                    Modifier.size(imageSize)
                )
            }
        }
    )
}

// Strings of the title row, kept in masked form and unmasked once on first use
private object ChildToolTitleStrings {
    val table: Array<String>

    init {
        val strings = Array(2) { "" }
        var index = 0
        val source = ""
        val length = "".length
        var chunkLength = 8
        var position = -1
        while (true) {
            position++
            strings[index++] = unmask(16, maskShort(source.substring(position, position + chunkLength)))
            position += chunkLength
            if (position >= length) {
                break
            }
            chunkLength = source[position].code
        }
        table = strings
    }

    private fun maskShort(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x16).toChar()
        }
        return chars
    }

    private fun unmask(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val step = when (i % 7) {
                0 -> 105
                1 -> 3
                2 -> 39
                3 -> 67
                4 -> 115
                5 -> 34
                else -> 22
            }
            chars[i] = (chars[i].code xor (key xor step)).toChar()
        }
        return String(chars).intern()
    }
}

// Strings of the icon box, kept in masked form in two blocks with different keys
private object ChildToolIconStrings {
    val table: Array<String>

    init {
        val strings = Array(6) { "" }
        var index = 0
        var source = ""
        var length = "".length
        var chunkLength = 0x1c
        var position = -1
        outer@ while (true) {
            var key = 124
            position++
            var chunk = source.substring(position, position + chunkLength)
            var secondBlock = false
            while (true) {
                val decoded = unmask(key, maskShort(chunk))
                if (secondBlock) {
                    strings[index++] = decoded
                    position += chunkLength
                    if (position < length) {
                        chunkLength = source[position].code
                    } else {
                        break@outer
                    }
                } else {
                    strings[index++] = decoded
                    position += chunkLength
                    if (position < length) {
                        chunkLength = source[position].code
                        continue@outer
                    }
                    source = ""
                    length = "".length
                    chunkLength = 5
                    position = -1
                }
                key = 93
                position++
                chunk = source.substring(position, position + chunkLength)
                secondBlock = true
            }
        }
        table = strings
    }

    private fun maskShort(s: String): CharArray {
        val chars = s.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x6b).toChar()
        }
        return chars
    }

    private fun unmask(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val step = when (i % 7) {
                0 -> 38
                1 -> 54
                2 -> 40
                3 -> 22
                4 -> 8
                5 -> 35
                else -> 107
            }
            chars[i] = (chars[i].code xor (key xor step)).toChar()
        }
        return String(chars).intern()
    }
}
