/*
 * Asks the application manager to put tools into the order given by toolKeys, with a cause text
 * taken from a string table. The companion object builds that table once. It splits a packed
 * string into length-prefixed chunks and runs each chunk through unmask, then decode.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope

internal class ReorderToolsSuspend(
    private val applicationManager: ApplicationManager,
    private val toolKeys: List<ApplicationIdAndChannel>,
) {
    /**
     * This must run inside a coroutine because reorderTools is called from this suspend function.
     * The cause is always the entry at index 1 of the table.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        applicationManager.reorderTools(toolKeys, cause = strings[1])
    }

    private companion object {
        // Splits the encoded blob into length-prefixed chunks and decodes each one.
        private val strings: Array<String> = run {
            val result = Array(2) { "" }
            var count = 0
            val encoded = ""
            val length = encoded.length
            // The first chunk length comes from the code of '/', not from the packed string.
            // Offset starts at -1 because each pass first steps over one length character before
            // reading the chunk.
            var chunkLength = '/'.code
            var offset = -1
            while (length > 0) {
                offset++
                result[count++] = decode(68, unmask(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                // After a chunk, the character at the new offset holds the next chunk length,
                // which the next pass skips before slicing.
                chunkLength = encoded[offset].code
            }
            result
        }

        private fun unmask(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x25).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with the key XORed with a mask chosen by its position. The masks
         * repeat every seven characters. intern returns the pooled instance of the resulting
         * string.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 61
                    1 -> 94
                    2 -> 84
                    3 -> 109
                    4 -> 96
                    5 -> 66
                    else -> 37
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
