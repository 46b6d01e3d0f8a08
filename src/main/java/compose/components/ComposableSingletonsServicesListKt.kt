/*
 * Provides two prebuilt composables for a services list: an image wrapped in a tooltip whose text
 * is a fixed decoded label, and an external-link icon whose description is translated through the
 * current LocalI18n. The labels and the image path are decoded once, at object initialisation, by
 * a shared length-prefixed splitter and a parameterised XOR helper.
 */
package compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalI18n
import compose.jewel.TooltipArea
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.externalLink

object ComposableSingletonsServicesListKt {
    // Decoded label catalogs
    private val tooltipLabels = decodeLabels("", 15, 2, 2, 0x22, intArrayOf(50, 96, 115, 44, 87, 39, 34))
    private val linkLabels = decodeLabels("", 16, 3, 60, 0x3C, intArrayOf(51, 18, 54, 109, 5, 107, 60))

    // Resource path of the image shown inside the tooltip
    private val iconPath = dx(52, "", 0x27, intArrayOf(59, 86, 40, 111, 44, 116, 39))

    // image inside a fixed text tooltip
    @JvmField
    val tooltipImage: @Composable (String) -> Unit = { description: String ->
        TooltipArea(tooltipLabels[1]) {
            // The tooltip always shows tooltipLabels[1]. The passed description only labels the
            // image for accessibility.
            Image(
                painter = painterResource(iconPath),
                contentDescription = description
            )
        }
    }

    // external link icon, shifted slightly left
    @JvmField
    val externalLinkIcon: @Composable (Modifier) -> Unit = { modifier ->
        Icon(
            imageVector = JewelIcon.externalLink,
            contentDescription = LocalI18n.current.tr(linkLabels[0]),
            modifier = modifier.offset((-2).dp)
        )
    }

    // Splits a blob of length-prefixed chunks and decodes each chunk
    private fun decodeLabels(blob: String, firstLength: Int, count: Int, key: Int, seed: Int, table: IntArray): Array<String> {
        val labels = Array<String?>(count) { "" }
        var idx = 0
        var chunkLength = firstLength
        var pos = -1
        while (blob.isNotEmpty()) {
            pos++
            labels[idx++] = dx(key, blob.substring(pos, pos + chunkLength), seed, table)
            pos += chunkLength
            // The loop stops once a chunk reaches the end of the blob. Otherwise the character
            // after the chunk gives the next chunk's length, and the pos++ at the loop head then
            // steps past it.
            if (pos >= blob.length) break
            chunkLength = blob[pos].code
        }
        @Suppress("UNCHECKED_CAST")
        return labels as Array<String>
    }

    // simple XOR decoder helper
    private fun dx(i: Int, enc: String, seed: Int, key: IntArray): String {
        val chars = enc.toCharArray()
        // Only a one-character input gets the extra XOR with seed, and it is applied before the
        // repeating key.
        if (chars.size == 1) chars[0] = (chars[0].code xor seed).toChar()
        for (c in chars.indices) chars[c] = (chars[c].code xor (i xor key[c % key.size])).toChar()
        return String(chars).intern()
    }
}
