/*
 * Composable that draws an organization header through ItemTitle, always with the Space icon
 * shown. Its secondary text is a translation looked up with a key that the companion builds once
 * from character data when the class loads.
 */
package compose.components

import androidx.compose.runtime.Composable

import compose.components.layout.ItemTitle

import org.xnap.commons.i18n.I18n

internal class OrganizationTitleItem(
    private val organizationName: String,
    private val i18n: I18n
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        ItemTitle(
            title = organizationName,
            showIcon = true,
            iconContent = titleSpaceIconContent,
            androidContent = i18n.tr(titleKey)
        )
    }

    companion object {

        /**
         * Rewrites value in place, XORing each char with key XOR a table value chosen by the
         * char's index mod 7, so index 9 uses the entry for remainder 2. The result is interned.
         */
        private fun decode(key: Int, value: CharArray): String {

            val charArray_key: CharArray = value
            val constant_key = key
            val TaskLength_key: Int = value.size
            var count_key = 0
            while (TaskLength_key > count_key) {

                val let = charArray_key[count_key]

                val be = when (count_key % 7) {

                    0 -> 62
                    1 -> 47
                    2 -> 61
                    3 -> 121
                    4 -> 76
                    5 -> 11
                    else -> 15
                }

                charArray_key[count_key] = (let.code xor (constant_key xor be)).toChar()
                count_key++
            }
            return String(charArray_key).intern()
        }

        /**
         * A single char is flipped with XOR 15; longer input is returned unchanged.
         */
        private fun toXorChars(lastByteKey: String): CharArray {
            val value = lastByteKey.toCharArray()
            if (value.size == 1) {
                value[0] = (value[0].code xor 15).toChar()
            }
            return value
        }

        /**
         * Built once and shared by every instance; it is only used as the i18n lookup key.
         */
        private val titleKey = decode(0x25, toXorChars(""))
    }
}
