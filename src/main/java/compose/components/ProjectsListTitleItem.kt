/*
 * Composable that draws a project's header through ItemTitle. The Space icon is shown only when
 * isClonedFromSpace accepts the project's repository domain against the given instance domains.
 * The secondary text is a translation whose key comes from titleKeys, which the companion builds
 * once by splitting packed character data and running each part through toXorChars and decode.
 */
package compose.components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

import compose.components.layout.ItemTitle

import org.xnap.commons.i18n.I18n

internal class ProjectsListTitleItem(
    private val project: ApplicationManagerModelProjectEntry,
    private val spaceInstanceDomains: List<String>,
    private val i18n: I18n
) : @Composable ((String) -> Unit) {

    @Composable
    override fun invoke(text: String) {
        ItemTitle(
            title = project.project.name,
            showIcon = isClonedFromSpace(listOf(project), spaceInstanceDomains) {
                it?.repoProvider?.domain
            },
            iconContent = titleSpaceIconContent,
            androidContent = i18n.tr(titleKeys[0])
        )
    }

    companion object {

        /**
         * Uses the same in-place scheme: each char is XORed with key XOR the table entry for its
         * index mod 7, and the result is interned.
         */
        private fun decode(key: Int, value: CharArray): String {

            val charArray_key: CharArray = value
            val constant_key = key
            val TaskLength_key: Int = value.size
            var count_key = 0
            while (TaskLength_key > count_key) {

                val let = charArray_key[count_key]

                val be = when (count_key % 7) {

                    0 -> 97
                    1 -> 114
                    2 -> 21
                    3 -> 107
                    4 -> 125
                    5 -> 127
                    else -> 26
                }

                charArray_key[count_key] = (let.code xor (constant_key xor be)).toChar()
                count_key++
            }
            return String(charArray_key).intern()
        }

        private fun toXorChars(lastByteKey: String): CharArray {
            val value = lastByteKey.toCharArray()
            if (value.size < 2) {
                value[0] = (value[0].code xor 26).toChar()
            }
            return value
        }

        // each packed part is preceded by its length as a char
        private val titleKeys: Array<String?> = run {
            val keys = Array<String?>(2) { "" }
            var index = 0
            val packed = ""
            val packedLength = packed.length
            // The first part's length is fixed at 18. Offset starts at -1 so that the first
            // increment lands on 0.
            var partLength = '\u0012'.code
            var offset = -1
            while (packed.length > 0) {
                offset++
                keys[index++] = decode(0x6f, toXorChars(packed.substring(offset, offset + partLength)))
                // For example, the first part spans offsets 0..17, so offset becomes 18; the char
                // at 18 gives the next length, and that part starts at 19.
                offset += partLength
                if (offset >= packedLength) {
                    break
                }
                partLength = packed[offset].code
            }
            keys
        }
    }
}
