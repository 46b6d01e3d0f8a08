/*
 * Renders a project list item's title by passing ItemTitle four values: the path, a repository
 * domain checked against spaceInstanceDomains, a translated description prefix and an icon. The
 * domain comes from the project's VCS info through ClonedSpaceDomain. The translation key comes
 * from a companion that XORs length-prefixed segments once, when the companion is initialized.
 */
package compose.components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

import compose.components.layout.ItemTitle

import org.xnap.commons.i18n.I18n

internal class ProjectsListItemTitle(
    private val project: ApplicationManagerModelProjectEntry,
    private val spaceInstanceDomains: List<String>,
    private val i18n: I18n,
) {

    @Composable
    fun Content(path: String) {
        // The project is wrapped in a one-element list, and ClonedSpaceDomain is passed as the
        // function that extracts its domain.
        ItemTitle(
            path = path,
            repoDomain = isClonedFromSpace(listOf(project), spaceInstanceDomains, ClonedSpaceDomain),
            descriptionPrefix = i18n.tr(decodedStrings[1]),
            iconContent = titleSpaceIconContent
        )
    }

    companion object {

        // Strings are stored XOR-encoded as length-prefixed segments.
        private val decodedStrings: Array<String> = {
            val encoded = ""
            val strings = Array<String?>(2) { "" }
            var count = 0
            var position = 0
            var length = 4
            while (encoded.length > 0) {
                // Segment lengths come from the character code after each segment. Here the first
                // segment is 4 characters long, so the next length is read at position 4.
                strings[count++] = decode(85, prepare(encoded.substring(position, position + length)))
                position += length
                if (position >= encoded.length) break
                length = encoded[position].code
                position++
            }
            @Suppress("UNCHECKED_CAST")
            val result = strings as Array<String>
            result
        }()

        private fun prepare(segment: String): CharArray {
            val chars = segment.toCharArray()
            if (chars.size < 2) {
                // Segments of one character are XORed with 0x2d before the common step in decode.
                chars[0] = (chars[0].code xor 0x2d).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The masks repeat every 7 indices and are combined with key 85 by XOR for each
                // character.
                val mask = when (index % 7) {
                    0 -> 109
                    1 -> 17
                    2 -> 81
                    3 -> 81
                    4 -> 55
                    5 -> 87
                    else -> 45
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
