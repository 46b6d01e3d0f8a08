/*
 * Builds, once on first access, a composable that shows a single link which navigates to the
 * end-user agreement screen. Its label is decoded from a length-prefixed block with a fixed key of
 * 48 and a seven-value XOR cycle, and each entry is appended after the two preset entries.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link
import navigation.Screen
import navigation.LocalNavigator

internal val KitchenSinkLinkRow by lazy {
    val strings = 48.let { l ->
        val list = MutableList(2) { "" }
        val string = ""
        var currentCharStartIndex = 0
        var length = 28
        // minOf limits the first slice to the block's end, so a block shorter than 28 characters
        // yields a shorter first entry.
        var substring = string.substring(currentCharStartIndex, minOf(currentCharStartIndex + length, string.length)).let { s ->
            val chars = s.toCharArray()
            // A one-character entry gets an extra XOR with 4 before the per-position decoding.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 4).toChar()
            }
            for (i in chars.indices) {
                val c = chars[i]

                // Each character is XORed with 48 combined with the value picked by its position
                // modulo 7.
                chars[i] = (c.code xor (l.toInt() xor when (i % 7) {
                    0 -> 55
                    1 -> 71
                    2 -> 46
                    3 -> 88
                    4 -> 9
                    5 -> 120
                    else -> 4
                })).toChar()
            }

            String(chars).intern()
        }

        // The loop body runs only for a non-empty block, and it exits once the offset reaches the
        // block's end.
        while (string.length > 0) {
            list += substring
            currentCharStartIndex += length

            if (currentCharStartIndex >= string.length) {
                break
            }

            // The character code at the offset gives the next entry's length, and the entry begins
            // one character later.
            length = string[currentCharStartIndex].code.toInt()
            currentCharStartIndex += 1
            substring = string.substring(currentCharStartIndex, currentCharStartIndex + length).let { s ->
                val chars = s.toCharArray()
                if (chars.size < 2) {
                    chars[0] = (chars[0].code xor 4).toChar()
                }
                for (i in chars.indices) {
                    val c = chars[i]

                    chars[i] = (c.code xor (l.toInt() xor when (i % 7) {
                        0 -> 55
                        1 -> 71
                        2 -> 46
                        3 -> 88
                        4 -> 9
                        5 -> 120
                        else -> 4
                    })).toChar()
                }

                String(chars).intern()
            }
        }

        list
    }

    val rowScope: @Composable RowScope.() -> Unit = {
        val navigator = LocalNavigator.current
        Link(
            text = strings[1],
            onClick = { navigator.navigate(Screen.EndUserAgreement) }
        )
    }

    rowScope
}
