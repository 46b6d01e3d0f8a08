/*
 * Shows a help icon whose content description comes from a private string table, filled once at
 * load time. unpack cuts packed text into length-led chunks, toChars turns each chunk into a char
 * array, and decode undoes a position-based XOR on it before the result is stored.
 */
package compose.views

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import jewel.icons.Icon
import jewel.icons.icon.contextHelp

@Composable
fun KitchenSinkIcon(modifier: Modifier) {
    Icon(imageVector = Icon.contextHelp, contentDescription = strings[0], modifier = modifier)
}

private val strings: Array<String> = Array<String>(2) { "" }.also {
    // Writing starts at slot 0, and the next free index that unpack returns is not used here.
    unpack(it, 0, "", '\u001a'.code, 122)
}

// Splits the packed text into chunks, each led by its length, and stores the decoded chunks from start on.
private fun unpack(target: Array<String>, start: Int, packed: String, firstLength: Int, key: Int): Int {
    var index = start
    var chunkLength = firstLength
    // Starting at -1 lets the first increment land on index 0; later increments step past the
    // character that gave the next chunk's length.
    var offset = -1
    while (packed.length > 0) {
        offset++
        target[index++] = decode(key, toChars(packed.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= packed.length) {
            return index
        }
        // The code of the character after a chunk sets the next chunk's length; a code of 5 takes
        // the next five characters.
        chunkLength = packed[offset].code
    }
    return index
}

private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        // A one-character chunk gets an extra XOR with 0x59 before decode runs.
        chars[0] = (chars[0].code xor 0x59).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven characters, so index 9 uses 9 % 7 = 2, which is mask 2, and
        // that character is XORed with key xor 2.
        val mask = when (index % 7) {
            0 -> 83
            1 -> 8
            2 -> 2
            3 -> 28
            4 -> 66
            5 -> 110
            else -> 89
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
