/*
 * Renders a left-aligned column holding a heading, a spacer and a Zebra of buttons, one per
 * FormFields value except None, each given a SettingsNavigateLambda built from the current
 * navigator and that field. The heading comes from a strings table filled once in init. Init reads
 * length-prefixed chunks from two blobs and XOR-decodes each chunk with its blob's key, using
 * splitToChars and then decodeString.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.form.FormFields
import compose.components.layout.Zebra

import jewel.Button
import jewel.unit

import navigation.LocalNavigator

@Suppress("UNCHECKED_CAST")
object KitchenSink44 {

    /**
     * Holds up to seven decoded strings in blob order; the first blob's chunks fill the lowest
     * indices.
     */
    private val strings: Array<String>

    init {
        // Every slot starts non-null, so slots that no chunk fills still hold a String.
        val decoded = Array<String?>(7) { "" }
        var count = 0
        // Strings are stored as length-prefixed chunks in two blobs, each decoded with its own key.
        var blob = ""
        // Length of the first chunk; each later length is the code of the character that follows
        // the previous chunk.
        var chunkLength = '8'.code
        var pos = -1
        while (blob.length > 0) {
            // Skips past the length character, so with a first length of 56 the chunk is [0,56),
            // the next length is read at 56 and the next chunk starts at 57.
            pos++
            decoded[count++] = decodeString(22, splitToChars(blob.substring(pos, pos + chunkLength)))
            pos += chunkLength
            if (pos >= blob.length) {
                break
            }
            chunkLength = blob[pos].code
        }
        // The second blob is decoded with key 97 instead of 22, and its results continue at the
        // current count.
        blob = ""
        chunkLength = '\u000b'.code
        pos = -1
        while (blob.length > 0) {
            pos++
            decoded[count++] = decodeString(97, splitToChars(blob.substring(pos, pos + chunkLength)))
            pos += chunkLength
            if (pos >= blob.length) {
                break
            }
            chunkLength = blob[pos].code
        }
        // The unchecked cast holds because no slot is ever null.
        strings = decoded as Array<String>
    }

    @Composable
    fun invoke(scope: RowScope) {
        val navigator = LocalNavigator.current
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(strings[2])
            Spacer(Modifier.height(1.unit))
            Zebra(rowHeight = 1.unit) {
                val list = ArrayList<FormFields>()
                // Filtering into a separate list keeps None out of the button rows while keeping
                // declaration order.
                for (field in FormFields.values()) {
                    if (field == FormFields.None) {
                        continue
                    }
                    list.add(field)
                }
                val results = ArrayList<Unit>(list.size)
                for (field in list) {
                    Button(field.readableName, SettingsNavigateLambda(navigator, field))
                    results.add(Unit)
                }
            }
        }
    }

    private fun splitToChars(s: String): CharArray {
        val chars = s.toCharArray()
        // Only a one-character chunk gets this extra flip with 0x12 before decoding.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x12).toChar()
        }
        return chars
    }

    private fun decodeString(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The mask cycles every seven characters, so index 7 reuses the index-0 mask.
            val mask = when (index % 7) {
                0 -> 21
                1 -> 20
                2 -> 43
                3 -> 74
                4 -> 102
                5 -> 84
                else -> 18
            }
            // The key and the mask combine first; with key 22 at index 0, 22 xor 21 gives 3, and
            // each character is XORed with that value.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return String(chars).intern()
    }
}
