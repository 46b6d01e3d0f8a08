/*
 * Shows an update-all link that fades in or out. It is visible when no filter text is set and some
 * installed application has a default update and no progress in flight. Clicking the link or
 * pressing the bound hotkey starts an update of all installed applications on the manager's
 * coroutine scope. The label is a translated entry from a table that the companion object unpacks
 * once.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.decorations.FadeInOut
import compose.jewel.BoxWithHotkey
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class FilteredToolsContent(private val filter: String, private val model: ModelJson,
                            private val i18n: I18n,
                            private val applicationManager: ApplicationManager,
                            private val statisticsManager: StatisticsManager) : @Composable() () -> Unit {
    @Composable override fun invoke() {
        // Both conditions must hold, so typing any filter text hides the link even while updates
        // are pending.
        val updatable = filter.isEmpty() && model.local.any { it.defaultUpdate != null && it.progress == null }
        FadeInOut(updatable) { updateAll() }
    }

    @Composable private fun updateAll() {
        // The hotkey and the click share this lambda so both start the same update; launch returns
        // at once and the update runs asynchronously.
        val updateAllApplications: () -> Unit = {
            applicationManager.launch { applicationManager.updateAllInstalledApplications() }
        }

        val msg = i18n.tr(messages[1])
        BoxWithHotkey(compose.navigation.updateAll, msg, updateAllApplications) {
            LinkButton(msg, {
                // A mouse UI event is recorded here, before the update starts, and only on the
                // click path.
                statisticsManager.logger.logVararg(Fus.Counters.UI.tools) {
                    action = FusEnums.UIAction.UPDATE_ALL
                    generator = FusEnums.UIGenerator.MOUSE
                }
                updateAllApplications()
            }, style = MaterialTheme.typography.subtitle2)
        }
    }

    companion object {
        // Encoded strings, stored as length-prefixed chunks of one literal
        private val messages: Array<String> = unpack("")

        /**
         * Each chunk's length is stored in the character just before it, except the first, whose
         * length is fixed at 15; each chunk is decoded into the next of three slots.
         */
        private fun unpack(packed: String): Array<String> {
            val result = Array<String?>(3) { "" }
            var count = 0
            val length = packed.length
            var chunkLength = '\u000f'.code
            var offset = -1
            while (length > 0) {
                offset++
                result[count++] = decode(59, prepare(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x43).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 117
                    1 -> 114
                    2 -> 49
                    3 -> 100
                    4 -> 65
                    5 -> 71
                    else -> 67
                }
                // Each character is XORed with the key combined with a mask that cycles through
                // seven values by position.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
