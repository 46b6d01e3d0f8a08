/*
 * Renders the account-switching links inside the account card's accounts area. The display strings
 * it uses are decoded once, into a companion array, when the class loads. At composition time it
 * draws one link for every signed-in account other than the active one, and each link switches to
 * that account. It always ends with a link that starts signing in another account.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.JetBrainsAccount
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Link
import jewel.unit
import org.xnap.commons.i18n.I18n

/**
 * The composable is an extension on ColumnScope, so it must be invoked inside a Column-like scope,
 * as AccountCardContent does through `with`.
 */
internal class AccountCardAccountsContent(
    private val accounts: List<JetBrainsAccount>,
    private val i18n: I18n,
    private val activeAccount: JetBrainsAccount,
    private val statisticsManager: StatisticsManager,
    private val jba: JetBrainsAccountProvider,
) {
    companion object {
        // Strings are kept encoded and decoded once when the class is loaded
        private val localizedStrings: Array<String> = decodeStrings()

        @Suppress("UNCHECKED_CAST")
        private fun decodeStrings(): Array<String> {
            // Five slots are filled in order across both blobs, and count runs on from one blob
            // into the next.
            val result = Array<String?>(5) { "" }
            var count = 0
            // Each blob holds length-prefixed parts; the first part's length is given here
            for ((blob, firstLength, key) in listOf(Triple("", 7, 87), Triple("", 21, 99))) {
                var length = firstLength
                var index = 0
                while (blob.length > 0) {
                    // The substring is cut before index advances, and the char that follows it
                    // holds the next part's length as its char code.
                    result[count++] = decode(key, prepare(blob.substring(index, index + length)))
                    index += length
                    // This check stops the loop when the last part ends exactly at the end of the
                    // blob, so no length char is read past it.
                    if (index >= blob.length) break
                    length = blob[index].code
                    index++
                }
            }
            return result as Array<String>
        }

        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            // A one-char part gets an extra XOR with 0x5d on top of the regular decode.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x5d).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask cycles with period 7, so position 7 uses 80 again, the same as position
                // 0.
                val mask = when (i % 7) {
                    0 -> 80
                    1 -> 88
                    2 -> 63
                    3 -> 55
                    4 -> 54
                    5 -> 126
                    else -> 93
                }
                // Each char is XORed with key xor mask; for example, with key 87 at position 0
                // this is 87 xor 80 = 7.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }
    }

    @Composable
    fun ColumnScope.invoke() {
        // Filtering by id drops every entry that shares the active account's id, so the active
        // account is never offered as a switch target.
        val restAccounts = accounts.filter { it.id != activeAccount.id }
        restAccounts.forEach {
            Link(
                i18n.tra(localizedStrings[3], Pair(localizedStrings[0], it.email)),
                modifier = Modifier.padding(bottom = 1.unit),
                onClick = SwitchAccountClick(statisticsManager, jba, it),
                style = MaterialTheme.typography.body2,
            )
        }
        // This link is outside the loop, so it appears even when no other accounts exist.
        Link(
            i18n.tr(localizedStrings[1]),
            onClick = LoginLinkAction(jba, statisticsManager),
            external = true,
            style = MaterialTheme.typography.body2,
        )
    }
}
