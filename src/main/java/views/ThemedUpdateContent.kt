/*
 * Renders update content: invoke places ThemedUpdateInner inside a BoxWithHotkey bound to
 * updateToolbox, labelled by i18n.tra over three strings that ThemeStrings builds on first use.
 * decodeStrings splits a blob into length-prefixed chunks and passes each one through toCharBuffer
 * and then decodeXor. One UpdateCheckClick instance serves both the hotkey and the inner content.
 */
package views

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.i18n.tra
import compose.jewel.BoxWithHotkey
import compose.navigation.updateToolbox
import jewel.JewelTheme
import org.xnap.commons.i18n.I18n

class ThemedUpdateContent(
    private val updateManager: UpdateManager,
    private val i18n: I18n,
    private val selfUpdates: UpdateInfo
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Both the hotkey and ThemedUpdateInner receive this same instance, so the two trigger one
        // identical action.
        val onClick = UpdateCheckClick(updateManager)

        JewelTheme(true) {
            BoxWithHotkey(
                updateToolbox,
                i18n.tra(ThemeStrings.strings[0], ThemeStrings.strings[1] to ThemeStrings.strings[2]),
                onClick,
            ) {
                ThemedUpdateInner(i18n, selfUpdates, onClick)
            }
        }
    }

    private object ThemeStrings {
        /**
         * Kotlin initialises the object on first access, so decoding runs once and later reads
         * reuse the array.
         */
        val strings: Array<String> = decodeStrings(39, "")
    }
}

// The blob holds length-prefixed chunks; each chunk is unscrambled into one entry.
private fun decodeStrings(key: Int, blob: String): Array<String> {
    // Three slots match the indexes invoke reads; unfilled slots keep their initial value.
    val result = Array<String?>(3) { "" }
    var index = 0
    val length = blob.length
    // The first chunk length is fixed at 18; each later length is read from the char just before
    // its chunk.
    var chunkLength = '\u0012'.code
    var offset = -1
    while (length > 0) {
        // Skips the length char: after chunk one, offset is 18, so the next substring starts at
        // 19.
        offset++
        result[index++] = decodeXor(key, toCharBuffer(blob.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = blob[offset].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun toCharBuffer(text: String): CharArray {
    val chars = text.toCharArray()
    // Single-char chunks get an extra XOR before decodeXor.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2f).toChar()
    }
    return chars
}

// XORs every char with the key and a mask that repeats every seven positions.
private fun decodeXor(key: Int, chars: CharArray): String {
    for (position in chars.indices) {
        // The mask cycles by position modulo seven; position 8 uses the mask for 1.
        val mask = when (position % 7) {
            0 -> 63
            1 -> 56
            2 -> 20
            3 -> 83
            4 -> 70
            5 -> 32
            else -> 47
        }
        chars[position] = (chars[position].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled instance for equal text.
    return String(chars).intern()
}
