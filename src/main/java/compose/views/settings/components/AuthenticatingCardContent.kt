/*
 * Renders the row shown while sign-in is in progress: a troubleshoot link and a cancel link,
 * separated by a spacer. The link texts come from a lazily decoded companion array, and each click
 * is handed to its own handler class. The cancel handler, defined here too, tells the account
 * provider to stop the login and then notifies the caller.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.Link
import jewel.unit
import org.xnap.commons.i18n.I18n

/**
 * Both callbacks are taken from the caller. They run only from the click handlers, after the work
 * those handlers do first.
 */
class AuthenticatingCardContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val onTroubleshootRequest: () -> Unit,
    private val jba: JetBrainsAccountProvider,
    private val onLoginCancel: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Uses slots 0 and 2 of the five-slot decoded array. Slots 1, 3 and 4 are decoded but not
        // read in this composable.
        Link(
            text = i18n.tr(strings[0]),
            style = MaterialTheme.typography.body2,
            onClick = AuthenticatingCardTroubleshootClick(statisticsManager, onTroubleshootRequest),
        )
        Spacer(Modifier.width(2.5.unit))
        Link(
            text = i18n.tr(strings[2]),
            style = MaterialTheme.typography.body2,
            onClick = AuthenticatingCardLoginCancelClick(jba, onLoginCancel),
        )
    }

    private companion object {
        // The strings of this card are stored XOR-encoded in two chunked blobs and decoded once.
        val strings: Array<String?> = decodeStrings()

        /**
         * Walks the first blob, starting with a 13-character chunk and key 101. Once the position
         * reaches the blob's length, it switches one time to the second blob, starting with a
         * 22-character chunk and key 28. The second time a blob runs out it stops. The result
         * index keeps counting across both blobs, so more than five chunks in total would overflow
         * the array.
         */
        private fun decodeStrings(): Array<String?> {
            val result = Array<String?>(5) { "" }
            var count = 0
            var blob = ""
            var length = "".length
            var chunkLength = 13
            var position = -1
            var key = 101
            var secondBlob = false
            while (blob.length > 0) {
                // Starting from -1, the first chunk begins at index 0. Later passes skip the
                // single length-prefix character that the previous pass left `position` on.
                position++
                result[count++] = decode(key, prepare(blob.substring(position, position + chunkLength)))
                position += chunkLength
                if (position < length) {
                    // Every further chunk is prefixed by its length.
                    chunkLength = blob[position].code
                    continue
                }
                if (secondBlob) {
                    break
                }
                blob = ""
                length = "".length
                chunkLength = 22
                position = -1
                key = 28
                secondBlob = true
            }
            return result
        }

        /**
         * Only a one-character chunk is changed here, by an XOR with 0x43, before the common
         * decode step.
         */
        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x43).toChar()
            }
            return chars
        }

        /**
         * The mask repeats every seven characters and is XORed with the per-blob key before it is
         * applied to each character in place.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 8
                    1 -> 29
                    2 -> 127
                    3 -> 50
                    4 -> 62
                    5 -> 60
                    else -> 67
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}

/** The authenticating card's cancel link: stops waiting for the sign-in. */
class AuthenticatingCardLoginCancelClick(
    private val jba: JetBrainsAccountProvider,
    private val onLoginCancel: () -> Unit,
) : () -> Unit {
    /**
     * The provider's login is cancelled first, so the caller's callback runs only after the
     * provider has been told to stop.
     */
    override fun invoke() {
        jba.cancelLogin()
        onLoginCancel()
    }
}
