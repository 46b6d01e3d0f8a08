/*
 * Shows a text input bound to a remembered string, followed by secondary text that echoes the
 * typed value or a fallback when it is empty. The labels, placeholder and prefix come from a
 * private object that decodes its string table once, in its initializer, by XOR over
 * length-prefixed segments.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText

import jewel.Input
import jewel.unit

internal val KitchenSinkLambda21: @Composable RowScope.() -> Unit = {
    val (value, updateInputText) = remember { mutableStateOf("") }

    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
        Input(
          value = value,
          animationDuration = 400L,
          onValueChange = { updateInputText(it) },
          label = StringConstants.strings[2],
          placeholder = StringConstants.strings[8],
        )

        Spacer(modifier = Modifier.height(0.75.unit))

        // An empty value shows a fallback entry instead of an empty suffix.
        SecondaryText(text = StringConstants.strings[0] + value.ifEmpty { StringConstants.strings[9] })
    }
}

@Suppress("SpellCheckingInspection")
private object StringConstants {
    val strings: Array<String>

    init {
        // Each blob holds encoded segments; the first segment's length is fixed,
        // every later segment is preceded by a char holding its length.
        val arrayOfString = Array<String?>(12) { "" }
        var i = 0
        var blob = ""
        var length = blob.length
        // j is the length of the next segment; the first segment has this fixed length, and each
        // later one reads its length from the char before it.
        var j = 7
        // Starting at -1 lets the increment below skip the length char, so the first segment
        // begins at index 0.
        var type = -1
        var keyNum = 14

        while (length > 0) {
            type++
            arrayOfString[i++] = decodeString(
                keyNum,
                decodeChars(
                    blob.substring(type, type + j)
                )
            )

            // After this, type points at the next segment's length char, or past the end of the
            // blob.
            type += j
            if (type < length) {
                j = blob[type].code
                continue
            }

            // Only two blobs are read, and the second one uses key 24.
            if (keyNum == 24) {
                break
            }

            blob = ""
            length = blob.length
            j = 56
            type = -1
            keyNum = 24
        }

        // Slots never filled keep their "" initializer, so the cast yields no null entries.
        @Suppress("UNCHECKED_CAST")
        strings = arrayOfString as Array<String>
    }

    private fun decodeChars(str: String): CharArray {
        val chars: CharArray
        chars = str.toCharArray()
        // Only a single-char segment gets the extra XOR with 0x47; longer ones pass through
        // unchanged.
        return if (chars.size < 2)
            chars.apply {
                chars[0] = (chars[0].code xor 0x47).toChar()
            }
        else chars
    }

    private fun decodeString(keyNum: Int, chars: CharArray): String {
        val length = chars.size
        var j = 0
        var i: Int
        while (length > j) {
            // The key cycles every seven chars and is XORed with keyNum; for example, j=9 gives
            // 9%7=2, so 49 xor 14 = 63.
            i = when (j % 7) {
                0 -> 77
                1 -> 68
                2 -> 49
                3 -> 11
                4 -> 97
                5 -> 77
                else -> 71
            }

            chars[j] =
                (chars[j].code xor (i xor keyNum)).toChar()

            j++
        }
        return String(chars).intern()
    }
}
