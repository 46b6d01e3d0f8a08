/*
 * Renders a column in which an Input keeps its typed text in remembered state and echoes it below
 * in a SecondaryText. All labels come from a lazily built string table. The table is built by
 * walking two blobs of length-prefixed chunks. Each chunk passes through unmaskSingle, then
 * through decode with that blob's key, and is stored in order.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import jewel.Input
import jewel.unit

internal object KitchenSink22 {
    @Composable
    @Suppress("unused")
    fun invoke(scope: RowScope) {
        // remember keeps the text across recompositions, and assigning it in onValueChange makes
        // the column recompose.
        var text by remember { mutableStateOf("") }

        Column(
            Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Input(
                value = text,
                onValueChange = { text = it },
                placeholder = strings[4],
                label = strings[7],
            )
            Spacer(Modifier.height(0.75.unit))
            // For empty input, ifEmpty puts strings[9] after the strings[3] prefix.
            SecondaryText(
                text = "${strings[3]}${text.ifEmpty { strings[9] }}",
            )
        }
    }

    // Strings are stored as length-prefixed chunks of XOR-encoded text, split over two blobs.
    @Suppress("UNCHECKED_CAST")
    private val strings: Array<String> by lazy {
        val decoded = Array<String?>(12) { "" }
        var count = 0
        var blob = ""
        var length = "".length
        // The first chunk's length is given here; each later length is the character just before
        // its chunk.
        var chunkLength = '\u001b'.code
        var offset = -1
        var key = 89
        var lastBlob = false
        while (length > 0) {
            // Because offset starts at -1, this step lands on the first chunk's start; after that
            // it skips the length character.
            offset++
            decoded[count++] = decode(key, unmaskSingle(blob.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset < length) {
                chunkLength = blob[offset].code
                continue
            }
            // After the first blob ends, the state is reset once for the second blob; the second
            // end leaves the loop.
            if (lastBlob) break
            // The second blob uses its own key.
            lastBlob = true
            blob = ""
            length = "".length
            chunkLength = 'J'.code
            offset = -1
            key = 82
        }
        decoded as Array<String>
    }

    /**
     * Only a one-character chunk is XORed again with 0x6a; longer chunks pass through unchanged,
     * and an empty one throws at chars[0].
     */
    private fun unmaskSingle(chunk: String): CharArray {
        val chars = chunk.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x6a).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 120
                1 -> 71
                2 -> 11
                3 -> 39
                4 -> 10
                5 -> 26
                else -> 106
            }
            // The mask cycles through seven values by position, so with key 89 index 0 uses 89 xor
            // 120 = 33, and index 7 reuses it.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        // intern returns the pooled instance for equal strings.
        return String(chars).intern()
    }
}
