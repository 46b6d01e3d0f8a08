/*
 * Suspending action that activates the entry's tool through the application manager, using the
 * feed item's application type, the entry's channel id and, when present, the feed item of a
 * custom open item. The custom item's key comes from a string table built once in the companion by
 * splitting length-prefixed chunks and XOR-decoding them.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ToolOpenItem

internal class ToolsListKtInstalledToolMenu41(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel
){
    companion object {
        // Splits the packed, length-prefixed string table and unmasks each entry
        private val messages: Array<String> = run {
            var count = 0
            val array = Array(2) { "" }
            val packed = ""
            val length = packed.length
            // The first entry spans indices 0 to 17; each later length is read from the char right
            // after the previous entry.
            var chunk = 18
            var i = -1
            while (length > 0) {
                i++
                array[count++] = decode(57, unmask(packed.substring(i, i + chunk)))
                i += chunk
                if (i >= length) break
                chunk = packed[i].code
            }
            array
        }

        private fun unmask(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x16).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val key = when (index % 7) {
                    0 -> 108
                    1 -> 109
                    2 -> 74
                    3 -> 99
                    4 -> 80
                    5 -> 71
                    else -> 22
                }
                chars[index] = (chars[index].code xor (seed xor key)).toChar()
            }
            return String(chars).intern()
        }
    }


    suspend operator fun invoke() {
        val appType = entry.feedItem.applicationType
        val channelStableId = entry.channelId
        // A null lookup result passes the nullable cast and sends a null feed item; a non-null
        // value of another type makes the cast throw.
        val item = entry.customItems[messages[0]] as ToolOpenItem?
        applicationManager.activateApplication(
            appType,
            channelStableId,
            item?.feedItem
        )
    }
}
