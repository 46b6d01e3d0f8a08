/*
 * Renders the action button for one service inside a row, labelled from a companion text table.
 * When the service requires login, the button only sets a shared dialog flag. Otherwise a click
 * records a usage event and then starts a connection on the given coroutine scope. The table is
 * built once by decodeStrings, which passes chunks through decodeSegment, unmask and decode in
 * that order.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIServiceAction
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.Button
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class ServicesButtonsRowContent(
    private val service: Service<ServiceInstance>,
    private val i18n: I18n,
    private val connectServiceDialogState: MutableState<Boolean>,
    private val statisticsManager: StatisticsManager,
    private val localScope: CoroutineScope,
    private val serviceManager: ServiceManager,
    private val osIntegrationManager: OSIntegrationManager
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        if (service.requiresLogin) {
            // Because remember is keyed on the state object, the same click lambda is kept across
            // recompositions until a different MutableState is passed in.
            Button(i18n.tr(strings[1]), onClick = remember(connectServiceDialogState) {
                { connectServiceDialogState.value = true }
            })
        } else {
            Button(
                i18n.tr(strings[4]), onClick = {
                    statisticsManager.logger.logVararg(Fus.Counters.UI.servicesActions) {
                        action = UIAction.ADD
                        generator = UIGenerator.MOUSE
                        // Inside the builder, this.service is the event's own field, so the class
                        // property has to be reached through the labelled this.
                        this.service = this@ServicesButtonsRowContent.service.fusId
                        source = UISource.SERVICE_TAB
                    }

                    localScope.launch {
                        serviceManager.connect(service.id, DataloreServiceConfig(osIntegrationManager))
                    }
                })
        }
    }

    companion object {
        // Encoded string table, decoded once when the class is loaded
        private val strings: Array<String> = decodeStrings()

        @Suppress("UNCHECKED_CAST")
        private fun decodeStrings(): Array<String> {
            // Both segments write into these six slots, and the count returned by the first call
            // tells the second where to continue.
            val result = Array<String?>(6) { "" }
            var count = 0
            count = decodeSegment("", 16, 69, result, count)
            decodeSegment("", 5, 52, result, count)
            return result as Array<String>
        }

        // Chunks are stored back to back; each following chunk is prefixed by its length
        private fun decodeSegment(data: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
            var count = start
            var offset = 0
            var length = firstLength
            while (data.isNotEmpty()) {
                out[count++] = decode(key, unmask(data.substring(offset, offset + length)))
                offset += length
                if (offset >= data.length) return count
                length = data[offset].code
                offset++
            }
            return count
        }

        private fun unmask(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // Only a one-char chunk gets this extra xor with 0x56 before decode.
                chars[0] = (chars[0].code xor 0x56).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles every seven positions. Index 9 gives 9 % 7 = 2 and mask 69, and
                // with key 69 the xor term is 0, so that char is left unchanged.
                val mask = when (index % 7) {
                    0 -> 106
                    1 -> 48
                    2 -> 69
                    3 -> 56
                    4 -> 10
                    5 -> 86
                    else -> 86
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
