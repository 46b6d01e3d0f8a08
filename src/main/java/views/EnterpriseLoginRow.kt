/*
 * Lays out one top-aligned row holding a localized message from the companion's string table, a
 * space styled like the link text, and an EnterpriseLoginContent link inside JewelTheme(true). The
 * table is built once, when the class is first loaded, from two packed blocks decoded one after
 * the other. Each block has its own first chunk length and key, and its strings fill the shared
 * seven slots in order. Every chunk goes through prepare and then decrypt, which follow the same
 * scheme as EnterpriseLoginContent with their own constants.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import jewel.JewelTheme
import jewel.body3
import org.xnap.commons.i18n.I18n

// Row with an enterprise login message followed by the login link
class EnterpriseLoginRow(
    private val i18n: I18n,
    private val accountManager: AccountManager,
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Reads slot 5, the sixth decoded string.
            Text(text = i18n.tr(rowStrings[5]))
            Text(" ", style = MaterialTheme.typography.body3)
            // Only the link is wrapped in this theme call; the message and the space use the
            // surrounding theme.
            JewelTheme(true) {
                EnterpriseLoginContent(i18n, accountManager, enterpriseAccountProvider, actualConfig)()
            }
        }
    }

    companion object {
        private val rowStrings: Array<String> = decodeStrings()

        // Decodes two packed blocks of length-prefixed encrypted strings
        private fun decodeStrings(): Array<String> {
            // count is never reset between blocks, so the second block's strings follow the first
            // block's in these seven slots.
            val strings = Array<String?>(7) { "" }
            var count = 0
            var packed = ""
            var length = packed.length
            // These length and key values apply only to the first block; the switch below replaces
            // them for the second.
            var chunk = '\u0018'.code
            var key = 11
            var index = -1
            var secondBlock = false
            while (length > 0) {
                index++
                strings[count++] = decrypt(key, prepare(packed.substring(index, index + chunk)))
                index += chunk
                // More chunks remain in the current block, so read the next length and keep going.
                if (index < length) {
                    chunk = packed[index].code
                    continue
                }
                if (secondBlock) {
                    break
                }
                // Switches to the second block: new data, a first length of 11, key 35, and index
                // back to -1 so the next increment lands on 0.
                packed = ""
                length = packed.length
                chunk = '\u000b'.code
                key = 35
                index = -1
                secondBlock = true
            }
            @Suppress("UNCHECKED_CAST")
            return strings as Array<String>
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // A single-character chunk gets an extra XOR with 0x2d first.
                chars[0] = (chars[0].code xor 0x2d).toChar()
            }
            return chars
        }

        private fun decrypt(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 82
                    1 -> 23
                    2 -> 25
                    3 -> 35
                    4 -> 122
                    5 -> 43
                    else -> 45
                }
                // Each character is XORed with key xor mask; for example, with key 11 position 0
                // uses 11 xor 82 = 89.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
