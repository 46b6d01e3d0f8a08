/*
 * Shows a column holding a username input and a masked password input for proxy authentication.
 * The username value comes from the settings state, and the password value comes from
 * savedPassword. Each change goes to a handler built with settingsManager, and the password
 * handler also gets savedPassword. Placeholder keys come from STRINGS, which is built once from
 * XOR-keyed tables and then translated through i18n.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.input.PasswordVisualTransformation
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import org.xnap.commons.i18n.I18n

/**
 * Layout for the proxy authentication controls.
 */
internal class ProxySectionRowContent(
    private val i18n: I18n,
    private val settings: State<SelfSettings>,
    private val settingsManager: SettingsManager,
    private val savedPassword: MutableState<String>,
) {

    /**
     * Exposed as an operator so the owner can call the instance like a composable function with
     * its RowScope.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Reading settings.value inside composition makes this field recompose whenever the
            // settings State changes.
            Input(
                value = settings.value.proxy.auth.username,
                onValueChange = ProxySectionUsernameChanged(settingsManager),
                placeholder = i18n.tr(STRINGS[0]),
            )

            // The password handler receives savedPassword, so it can update this displayed value
            // directly.
            Input(
                value = savedPassword.value,
                onValueChange = ProxySectionPasswordChanged(settingsManager, savedPassword),
                placeholder = i18n.tr(STRINGS[6]),
                visualTransformation = PasswordVisualTransformation(),
            )
        }
    }

    private companion object {
        // Encoded UI strings; each table is a run of length-prefixed chunks XOR-ed with its key.
        @Suppress("UNCHECKED_CAST")
        val STRINGS: Array<String> = run {
            // Every slot starts non-null, so the cast at the end holds; count carries across both
            // tables into one array.
            val result = Array<String?>(8) { "" }
            var count = 0
            for ((data, key) in arrayOf("" to 10, "" to 117)) {
                var index = -1
                // Chunk lengths after the first come from the character after each chunk: starting
                // at -1, the first chunk is characters 0 to 7, then data[8] gives the next length
                // and that chunk starts at 9.
                var length = 8
                while (data.length > 0) {
                    index++
                    result[count++] = decode(key, prepare(data.substring(index, index + length)))
                    index += length
                    if (index >= data.length) break
                    length = data[index].code
                }
            }
            result as Array<String>
        }

        fun prepare(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            // Single-character chunks get an extra XOR with 0x13 before decoding.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x13).toChar()
            }
            return chars
        }

        fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every seven positions, so position 8 uses mask 6, and with key
                // 10 that character is XORed with 12.
                val mask = when (i % 7) {
                    0 -> 76
                    1 -> 6
                    2 -> 92
                    3 -> 50
                    4 -> 36
                    5 -> 80
                    else -> 19
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
