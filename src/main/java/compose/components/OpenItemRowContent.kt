/*
 * Draws one row of a project's open-item choices. The row shows the item's icon, its title at a
 * fixed width, and a trailing checkmark when this item is the project's default. Content
 * descriptions come from a companion string table that is unpacked once, the same way as elsewhere
 * in these components.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon as MaterialIcon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import jewel.ImageFromDataUrl
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.checkmark

internal class OpenItemRowContent(
    private val readOnly: Boolean,
    private val openItem: OpenItem,
    private val entry: ApplicationManagerModelProjectEntry
) {

    @Composable
    operator fun RowScope.invoke() {
        ImageFromDataUrl(
            dataUrl = openItem.iconUrl,
            contentDescription = labels[1],
            modifier = Modifier.size(3.unit),
            alpha = if (readOnly) ContentAlpha.medium else 1F
        )
        Spacer(modifier = Modifier.width(1.unit))
        Text(
            text = openItem.title,
            modifier = Modifier.requiredWidth(192.dp)
        )
        Spacer(modifier = Modifier.width(1.unit))
        // One modifier is shared by both branches, so the checkmark and its placeholder take the
        // same space.
        val modifier = Modifier.size(2.unit)
        if (openItem.key == entry.defaultOpenItemKey) {
            MaterialIcon(
                Icon.checkmark,
                contentDescription = labels[2],
                modifier = modifier
            )
        } else {
            // A spacer of the same size keeps non-default rows aligned with the row that has the
            // checkmark.
            Spacer(modifier = modifier)
        }
    }

    companion object {
        /**
         * Three fallback slots keep the indexes 1 and 2 used above in range when unpacking yields
         * nothing.
         */
        private val labels: Array<String> = unpackStrings("", 0xF, 0x6B).ifEmpty { Array(3) { "" } }

        // The packed table holds chunks, each followed by a char giving the next chunk's length
        private fun unpackStrings(packed: String, firstLength: Int, key: Int): Array<String> {
            val result = ArrayList<String>()
            var length = firstLength
            var pos = -1
            while (packed.length > 0) {
                pos++
                result += decodeString(key, decodeChars(packed.substring(pos, pos + length)))
                pos += length
                if (pos >= packed.length) break
                length = packed[pos].code
            }
            return result.toTypedArray()
        }

        private fun decodeChars(s: String): CharArray {
            val cs = s.toCharArray()
            if (cs.size < 2) {
                // Only single-char chunks are changed here, with this file's own constant.
                cs[0] = (cs[0].code xor 0x4D).toChar()
            }
            return cs
        }

        private fun decodeString(i: Int, s: CharArray): String {
            for (j in s.indices) {
                val c = s[j]
                // The seven-step mask and the caller's key are XORed into each char in place, and
                // the result is interned so that repeated labels share one instance.
                val k = i xor when (j % 7) {
                    0 -> 0x54; 1 -> 0x2F; 2 -> 0x7D; 3 -> 0x77; 4 -> 0x7C; 5 -> 0x2C; else -> 0x4D
                }
                s[j] = (c.code xor k).toChar()
            }
            return String(s).intern()
        }
    }
}
