/*
 * Shows a tagged, translated message that links to the instance for a domain, with clicks passed
 * to a link handler built from the OS integration manager. The instance URL is looked up by domain
 * among the known instances, with a fallback built from a fixed prefix and the domain. The six
 * strings the message needs are built once from two blocks, each with its own first segment length
 * and XOR key.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.i18n.tra

import jewel.unit

import org.xnap.commons.i18n.I18n

import unnamed.APP_HORIZONTAL_PADDING

internal class ProjectsListSpaceText(
    private val spaceInstances: List<SpaceServiceInstance>,
    private val domain: String,
    private val i18n: I18n,
    private val osIntegrationManager: OSIntegrationManager?,
) {

    @Composable
    fun Content() {
        // If no instance matches, or the match has a null instanceUrl, the URL becomes
        // decodedStrings[4] followed by the domain.
        val instanceUrl = spaceInstances.firstOrNull { it.domain == domain }?.instanceUrl
            ?: "${decodedStrings[4]}$domain"
        TaggedText(
            text = i18n.tra(
                decodedStrings[2],
                decodedStrings[3] to "$instanceUrl${decodedStrings[1]}",
                decodedStrings[0] to decodedStrings[5]
            ),
            modifier = Modifier.padding(APP_HORIZONTAL_PADDING, 0.75.unit),
            onClick = ProjectsListSpaceLinkHandler(osIntegrationManager)
        )
    }

    companion object {

        // Strings are stored XOR-encoded in blocks of length-prefixed segments.
        private val decodedStrings: Array<String> = {
            val strings = Array<String?>(6) { "" }
            var count = 0
            for ((encoded, firstLength, key) in listOf(Triple("", 7, 79), Triple("", 8, 100))) {
                var position = 0
                var length = firstLength
                while (encoded.length > 0) {
                    strings[count++] = decode(key, prepare(encoded.substring(position, position + length)))
                    position += length
                    if (position >= encoded.length) break
                    length = encoded[position].code
                    position++
                }
            }
            @Suppress("UNCHECKED_CAST")
            val result = strings as Array<String>
            result
        }()

        private fun prepare(segment: String): CharArray {
            val chars = segment.toCharArray()
            if (chars.size < 2) {
                // Segments of one character are XORed with 0x20 before the common step in decode.
                chars[0] = (chars[0].code xor 0x20).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles through seven values, so index 7 reuses the mask of index 0.
                val mask = when (index % 7) {
                    0 -> 103
                    1 -> 16
                    2 -> 60
                    3 -> 33
                    4 -> 79
                    5 -> 95
                    else -> 32
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
