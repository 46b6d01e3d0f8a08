/*
 * Shows a text input bound to the tool's custom name and saves every edit. The displayed value
 * falls back to an empty string when the tool has no settings. Each change runs in a coroutine on
 * the application manager, which saves the channel settings under the tool's application type and
 * channel id. The input's label is translated through i18n from slot 0 of a string table that the
 * companion builds once at class load.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings
import jewel.Input
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class ConfigurationSectionCustomNameInput(
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val i18n: I18n,
    private val applicationManager: ApplicationManager,
) {

    @Composable
    operator fun invoke(context: RowScope) {
        Input(
            value = tool.settings?.customName ?: "",
            onValueChange = { newValue ->
                val text = newValue.ifBlank { null }
                applicationManager.launch {
                    applicationManager.saveChannelSettings(
                        applicationType = tool.feedItem.applicationType,
                        channelId = tool.channelId,
                        settings = tool.settings?.copy(customName = text)
                            ?: ChannelSettings(customName = text)
                    )
                }
            },
            label = i18n.tr(strings[0]),
        )
    }

    private companion object {
        // Encoded string table, decoded once when the class is loaded
        val strings: Array<String?> = decodeTable()

        /**
         * Reads the encoded text as length-prefixed chunks. The first chunk length is fixed at 12,
         * and each later length is read from the character right after the previous chunk. Each
         * decoded chunk fills the next table slot in order.
         */
        fun decodeTable(): Array<String?> {
            val table = Array<String?>(2) { "" }
            var index = 0
            val encoded = ""
            val length = encoded.length
            var chunkLength = '\u000c'.code
            var offset = -1
            while (length > 0) {
                offset++
                table[index++] = decode(73, prepare(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = encoded[offset].code
            }
            return table
        }

        /**
         * A chunk of a single character gets an extra XOR with 0x56 before the main decode.
         */
        fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x56).toChar()
            }
            return chars
        }

        /**
         * XORs each character with the key combined with a mask that repeats every seven
         * positions. Position 7 reuses the mask of position 0. The result is interned, so equal
         * decoded strings share one instance.
         */
        fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 107
                    1 -> 122
                    2 -> 16
                    3 -> 67
                    4 -> 27
                    5 -> 15
                    else -> 86
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
