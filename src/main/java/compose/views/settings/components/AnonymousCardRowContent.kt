/*
 * Renders the sign-in row for a user who is not logged in: two body2 links, a spacer between them,
 * with only the first one underlined. The first link gets the account provider and statistics
 * manager through a login click handler, and the second gets a register action plus a URL. The
 * link texts and the URL come from the companion's `strings` array, which is filled once, on first
 * use, and the texts then pass through the translator.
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
 * Keeps its three dependencies only so it can pass them to the link texts and click handlers.
 */
class AnonymousCardRowContent(
    private val i18n: I18n,
    private val jba: JetBrainsAccountProvider,
    private val statisticsManager: StatisticsManager
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Slots 4 and 5 of the decoded array hold the two link texts and slot 1 holds the register
        // URL, so reordering chunks in a blob changes what each link shows.
        Link(
            text = i18n.tr(strings[4]),
            style = MaterialTheme.typography.body2,
            onClick = AnonymousCardLoginClick(jba, statisticsManager),
            underline = true
        )
        Spacer(Modifier.width(2.5.unit))
        Link(
            text = i18n.tr(strings[5]),
            url = strings[1],
            onClick = AnonymousRegisterAction(statisticsManager),
            style = MaterialTheme.typography.body2,
        )
    }

    private companion object {
        // The strings of this card are stored XOR-encoded in two chunked blobs and decoded once.
        val strings: Array<String?> = decodeStrings()

        /**
         * Walks the first blob one chunk at a time, then does the same for the second blob.
         * `count` keeps climbing across both blobs, so the second blob's strings land after the
         * first blob's, and all of them together must fit the six slots. Slots that are never
         * written keep their "" start value rather than null.
         */
        private fun decodeStrings(): Array<String?> {
            val result = Array<String?>(6) { "" }
            var count = 0
            var blob = ""
            var length = "".length
            var chunkLength = 23
            var position = -1
            var key = 31
            var secondBlob = false
            while (blob.length > 0) {
                // Example: from -1 the first chunk is substring(0, 23) and position ends at 23. If
                // 23 is still short of the length, blob[23] gives the next chunk's size, and this
                // increment skips that prefix character.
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
                chunkLength = 6
                position = -1
                key = 79
                secondBlob = true
            }
            return result
        }

        /**
         * A chunk of exactly one character gets an extra XOR with 0x52 before decoding; longer
         * chunks are passed through unchanged.
         */
        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x52).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with the key combined with a mask picked by index % 7, so index
         * 8 reuses the mask of index 1; interning returns a shared String instance.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 100
                    1 -> 99
                    2 -> 114
                    3 -> 126
                    4 -> 63
                    5 -> 45
                    else -> 82
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
