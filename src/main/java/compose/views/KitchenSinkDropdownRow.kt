/*
 * Builds, once on first access, a composable row holding a Select and a Dropdown whose labels come
 * from a string table decoded at startup. The lazy block first fills the table from
 * length-prefixed encoded blocks, using decodeString for each entry, then returns a lambda that
 * reads entries by index. The Select keeps its current value in remembered Compose state, and the
 * Dropdown forwards clicks to IgnoreItemClick.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Select
import jewel.unit

internal val KitchenSinkDropdownRow by lazy {
    val strings = MutableList(14) { "" }.also { list ->
        // The table is kept in two encoded blocks, each with its own key and first entry length
        for ((string, firstLength, l) in listOf(Triple("", 74, 70), Triple("", 11, 9)).filter { it.first.isNotEmpty() }) {
            // The offset points at the start of the current entry, and the length starts as the
            // block's given first-entry length rather than being read from the block.
            var currentCharStartIndex = 0
            var length = firstLength
            var substring = string.substring(currentCharStartIndex, currentCharStartIndex + length).let { s ->
                val chars = s.toCharArray()
                // A one-character entry gets an extra XOR with 48 before the shared per-position
                // decoding.
                if (chars.size < 2) {
                    val c = chars[0]
                    val k = 48
                    chars[0] = (k xor c.code).toChar()
                }
                decodeString(l, chars)
            }

            while (true) {
                // Each decoded entry is appended to the list, so entries follow the block order.
                list += substring
                currentCharStartIndex += length

                if (currentCharStartIndex >= string.length) {
                    break
                }

                // Every later entry is prefixed by one character whose code is its length; for
                // example, after a 74-character first entry, a character with code 5 at offset 74
                // makes the next entry span offsets 75 to 79.
                length = string[currentCharStartIndex].code.toInt()
                currentCharStartIndex += 1
                substring = string.substring(currentCharStartIndex, currentCharStartIndex + length).let { s ->
                    val chars = s.toCharArray()
                    if (chars.size < 2) {
                        val c = chars[0]
                        val k = 48
                        chars[0] = (k xor c.code).toChar()
                    }
                    decodeString(l, chars)
                }
            }
        }
    }

    val rowScope: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.unit),
            verticalAlignment = Alignment.Top
        ) {
            val dropdownItems = listOf(
                DropdownItem(strings[1], strings[12]),
                DropdownItem(strings[13], ""),
                DropdownItem(strings[4], ""),
                DropdownItem(strings[9], "")
            )
            // remember keeps the chosen value across recompositions, and it starts at the first
            // item's value.
            var selected by remember { mutableStateOf(dropdownItems[0].value) }

            Select(
                items = dropdownItems,
                selectedValue = selected,
                onValueChanged = { selected = it },
            )

            Dropdown(
                items = listOf(
                    DropdownItem(strings[11], ""),
                    DropdownItem(strings[2], ""),
                    DropdownItem(strings[8], "")
                ),
                onItemClick = IgnoreItemClick,
                content = settingsIcon
            )
        }
    }

    rowScope
}

/**
 * Decodes an array in place by XORing each character with the block key combined with a value from
 * a seven-step cycle, and returns the result as an interned string.
 */
private fun decodeString(keyInt: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val c = chars[i]
        // The cycle repeats every seven positions, so position 8 uses the same value as position 1
        // (92), giving 70 xor 92 = 26 for a key of 70.
        val k = keyInt xor when (i % 7) {
            0 -> 70
            1 -> 92
            2 -> 40
            3 -> 101
            4 -> 41
            5 -> 93
            else -> 48
        }

        chars[i] = (c.code xor k).toChar()
    }

    return String(chars).intern()
}
