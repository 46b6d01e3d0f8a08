/*
 * Supplies two prebuilt composable lambdas for a projects list: an image wrapped in a tooltip that
 * shows the caller's text, and a row fragment with a translated label, a small spacer and an
 * expand icon rotated 90 degrees. Both use strings that private XOR routines decode once, when the
 * object is initialised.
 */
package compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import com.jetbrains.toolbox.i18n.i18n
import compose.jewel.TooltipArea
import jewel.unit
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.expand

object ComposableSingletonsProjectsListKt {
    // Decoded label catalog
    private val labels = decodeLabels()

    // Resource path of the image shown inside the tooltip
    private val iconPath = decodeIconPath()

    // image inside a text tooltip
    @JvmField
    val tooltipImage: @Composable (String) -> Unit = { description: String ->
        TooltipArea(description) {
            Image(painter = painterResource(iconPath), contentDescription = description)
        }
    }

    // label, spacer and rotated expand icon
    @JvmField
    val expandLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = i18n.tr(labels[3]),
            style = MaterialTheme.typography.body2
        )
        Spacer(Modifier.size(0.55.unit))
        Icon(
            imageVector = JewelIcon.expand,
            contentDescription = i18n.tr(labels[2]),
            modifier = Modifier.rotate(90f).size(1.125.unit)
        )
    }

    /**
     * Walks two packed blobs of chunks and fills four slots. Slot 3 becomes expandLabel's text and
     * slot 2 its icon description.
     */
    private fun decodeLabels(): Array<String> {
        fun dx(i: Int, enc: String): String {
            val chars = enc.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x6B).toChar()
            val key = intArrayOf(5, 102, 42, 16, 6, 123, 107)
            // Each character is XORed with i xor key[c % 7], so the key repeats every seven
            // characters; with i = 50, position 0 uses 50 xor 5 = 55.
            for (c in chars.indices) chars[c] = (chars[c].code xor (i xor key[c % key.size])).toChar()
            return String(chars).intern()
        }
        // Slots start as empty strings, so any slot the loop does not reach is still non-null
        // after the unchecked cast.
        val res = Array<String?>(4) { "" }
        var count = 0
        // two packed blobs of length-prefixed chunks, each decoded with its own key
        var blob = ""
        var key = 50
        var chunkLength = 16
        // Starting at -1 means the pos++ at the loop head lands on 0 for the first chunk. For
        // every later chunk it steps past the length character that comes before it.
        var pos = -1
        var secondBlob = false
        while (blob.length > 0) {
            pos++
            res[count++] = dx(key, blob.substring(pos, pos + chunkLength))
            pos += chunkLength
            if (pos < blob.length) {
                chunkLength = blob[pos].code
                continue
            }
            // When the first blob ends, the loop switches to the second blob with key 105 and a
            // first chunk length of 6. When the second blob ends, the loop stops.
            if (secondBlob) break
            blob = ""
            key = 105
            chunkLength = 6
            pos = -1
            secondBlob = true
        }
        @Suppress("UNCHECKED_CAST")
        return res as Array<String>
    }

    private fun decodeIconPath(): String {
        val chars = "".toCharArray()
        if (chars.size == 1) chars[0] = (chars[0].code xor 0x7C).toChar()
        val key = intArrayOf(39, 26, 41, 6, 27, 118, 124)
        for (c in chars.indices) chars[c] = (chars[c].code xor (44 xor key[c % key.size])).toChar()
        return String(chars).intern()
    }
}
