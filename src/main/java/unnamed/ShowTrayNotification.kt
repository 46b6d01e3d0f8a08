/*
 * Sends a native Windows tray notification through the icon's native handle, using the first entry
 * of a string table as its first string and the caller's text as its second. The table is built
 * once, when the companion object is initialised. The encoded data is cut into segments whose
 * lengths are read from the data itself. Each segment is then unmasked by XOR before it is stored.
 */
package unnamed

import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.WString

/**
 * Wraps one tray icon, so each call shows its notification on that icon.
 */
internal class ShowTrayNotification (private val trayIcon: TrayIcon) {
  @Suppress("unused")
  suspend operator fun invoke(text: String){
    NativeInteropWin32.showNotification(trayIcon.trayIconPtr, WString(strings[0]), WString(text))
  }
    companion object
    {
// Filled when the companion object is first initialised and reused by every notification after
// that.
private val strings: Array<String?> = decodeAll()

        // Splits the encoded table into length-prefixed segments and decodes each one.
        private fun decodeAll(): Array<String?> {
            val result = Array<String?>(2) { "" }
            val data = ""
            var count = 0
            // The first segment is always 17 characters long. Each later length is the code of the
            // single character that follows the previous segment, and the increment at the top of
            // the loop skips that character.
            var segmentLength = 17
            var position = -1
            while (data.length > 0) {
                position++
                result[count++] = decode(125, toChars(data.substring(position, position + segmentLength)))
                position += segmentLength
                if (position >= data.length) break
                segmentLength = data[position].code
            }
            return result
        }

        private fun toChars(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x5c).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 65
                    1 -> 42
                    2 -> 50
                    3 -> 63
                    4 -> 70
                    5 -> 126
                    else -> 92
                }
                // The mask repeats every seven positions, so index 7 uses the same mask as index
                // 0. XOR with the same value twice gives the input back.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
        }


}
