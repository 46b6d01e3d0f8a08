/*
 * Builds the lambda for a button that copies the application version and OS description to the
 * clipboard. Its strings come from the texts array, which is filled once when the object is first
 * used, by splitting a packed string and passing each chunk through toCharsWithKey and then
 * decryptString.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OS
import components.CopyToClipboardButton
import unnamed.SECONDARY_TEXT_COLOR

object `ComposableSingletons$AppCardKt` {

    // The packed string holds length-prefixed encrypted chunks; the first length is implicit.
    private val texts: Array<String> = run {
        // Pre-filling all three slots keeps them non-null, so the cast below holds even if fewer
        // chunks are read.
        val result = Array<String?>(3) { "" }
        var count = 0
        val packed = ""
        val length = "".length
        var chunkLength = '%'.code
        // Starting at -1 lets the increment inside the loop step past each length character before
        // a chunk is read.
        var pos = -1
        while (length > 0) {
            pos++
            result[count++] = decryptString(75, toCharsWithKey(packed.substring(pos, pos + chunkLength)))
            pos += chunkLength
            if (pos >= length) {
                break
            }
            // The character after a chunk gives the length of the next chunk.
            chunkLength = packed[pos].code
        }
        @Suppress("UNCHECKED_CAST")
        result as Array<String>
    }

    internal val copyVersionButton: @Composable AnimatedVisibilityScope.() -> Unit = {
        CopyToClipboardButton(
            Build.applicationFullNameVersion + texts[2] + OS.nameAndVersion,
            texts[0],
            tint = SECONDARY_TEXT_COLOR.current
        )
    }

    /**
     * Each character is XORed with the key combined with a mask that repeats every seven
     * positions, so index 8 uses the same mask as index 1.
     */
    private fun decryptString(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 53
                1 -> 46
                2 -> 55
                3 -> 23
                4 -> 121
                5 -> 121
                else -> 5
            }
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }

    private fun toCharsWithKey(str: String): CharArray {
        val charArray = str.toCharArray()
        // Only one-character arrays get the extra XOR with 5, and an empty string throws here
        // because index 0 does not exist.
        if (charArray.size < 2) {
            charArray[0] = (charArray[0].code xor 5).toChar()
        }
        return charArray
    }
}
