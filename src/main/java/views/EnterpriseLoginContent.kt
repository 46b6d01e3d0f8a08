/*
 * Renders a themed link whose label is a localized string taken from a table that the companion
 * object builds once, when the class is first loaded. Clicking the link runs a LoginLinkClick
 * handler built from the account manager, the enterprise account provider and the machine config.
 * The table is filled by walking a packed string of length-prefixed chunks and passing each chunk
 * through prepare and then decrypt.
 */
package views

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import compose.components.Link
import jewel.body3
import org.xnap.commons.i18n.I18n

// EnterpriseLoginContent component for login link
class EnterpriseLoginContent(
    private val i18n: I18n,
    private val accountManager: AccountManager,
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) {
    @Composable
    operator fun invoke() {
        // A new LoginLinkClick is built as onClick every time this composes, and the label reads
        // slot 1 of the table.
        Link(
            i18n.tr(textStrings[1]),
            onClick = LoginLinkClick(accountManager, enterpriseAccountProvider, actualConfig),
            style = MaterialTheme.typography.body3
        )
    }

    companion object {
        private val textStrings: Array<String> = decodeStrings()

        // Decodes a packed block of length-prefixed encrypted strings
        private fun decodeStrings(): Array<String> {
            // Slots start as empty strings, so any slot the loop leaves unfilled reads as empty
            // rather than null, which keeps the unchecked cast at the return valid.
            val strings = Array<String?>(2) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // Only the first chunk length is fixed here; each later length is read from the
            // character that follows the previous chunk.
            var chunk = '\u0010'.code
            // Starting at -1 makes the increment land on 0, so a first chunk of 16 is substring
            // 0..16; the cursor then sits on the next length character at 16, and the following
            // chunk begins at 17.
            var index = -1
            while (length > 0) {
                index++
                strings[count++] = decrypt(110, prepare(packed.substring(index, index + chunk)))
                index += chunk
                if (index >= length) {
                    break
                }
                chunk = packed[index].code
            }
            @Suppress("UNCHECKED_CAST")
            return strings as Array<String>
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // A single-character chunk gets an extra XOR with 0x43 before the positional pass
                // in decrypt.
                chars[0] = (chars[0].code xor 0x43).toChar()
            }
            return chars
        }

        private fun decrypt(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every 7 positions, so position 7 reuses the mask of position 0.
                val mask = when (i % 7) {
                    0 -> 5
                    1 -> 30
                    2 -> 94
                    3 -> 25
                    4 -> 23
                    5 -> 125
                    else -> 67
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
