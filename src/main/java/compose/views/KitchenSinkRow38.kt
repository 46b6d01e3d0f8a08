/*
 * Renders a row with a label, a ten-page WizardPager and previous and next link buttons. One
 * remembered MutableState<Int> holds the current page, and the pager callback and both button
 * handlers all share it, so a page change from any of them recomposes the pager. The label text
 * comes from a string table that is filled once, when the object is initialised.
 */
package compose.views

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.LinkButton
import compose.components.WizardPager
import jewel.Label
import jewel.unit

object KitchenSinkRow38 {
    /**
     * Eleven slots, of which only index 10 is read, as the label text.
     */
    private val strings = Array(11) { "" }

    // The string table is stored in two packed blocks, each decoded with its own seed.
    init {
        var index = 0
        var packed = ""
        var chunkLength = 'J'.code
        var seed = 8
        var offset = -1
        while (packed.length > 0) {
            offset++
            strings[index++] = decodeString(seed, decodeChars(packed.substring(offset, offset + chunkLength)))
            offset += chunkLength
            if (offset < packed.length) {
                // The char after a chunk holds the next chunk's length, and the offset++ at the
                // top of the loop steps past it.
                chunkLength = packed[offset].code
                continue
            }
            // Finishing the block decoded with seed 112 ends the loop. Otherwise the second block
            // is loaded and offset is reset to -1, so offset++ lands on 0.
            if (seed == 112) break
            packed = ""
            chunkLength = 11
            seed = 112
            offset = -1
        }
    }

    fun getCurrentPage(state: MutableState<Int>): Int {
        return state.value
    }

    fun setCurrentPage(state: MutableState<Int>, value: Int) {
        state.value = value
    }

    @Composable
    fun RowScope.invoke() {
        // Remembered so the page survives recomposition, starting at page 0.
        val currentPageState: MutableState<Int> = remember { mutableStateOf(0) }

        val pageCount = 10

        Row(verticalAlignment = Alignment.CenterVertically) {
            Label(strings[10])
            Spacer(modifier = Modifier.width(1.unit))
            // The page-change lambda is remembered per state object, giving the pager a stable
            // callback across recompositions.
            WizardPager(
                getCurrentPage(currentPageState),
                pageCount,
                false,
                remember(currentPageState) { { page: Int -> setCurrentPage(currentPageState, page) } }
            )
            Spacer(modifier = Modifier.width(2.unit))
            LinkButton(
                "",
                remember(currentPageState) { KitchenSinkPreviousPage(currentPageState) }
            )
            Spacer(modifier = Modifier.width(1.unit))
            LinkButton(
                "",
                remember(currentPageState, pageCount) {
                    // Rebuilt only when pageCount or the state object changes, according to the
                    // remember keys.
                    KitchenSinkNextPage(
                        pageCount,
                        currentPageState
                    )
                }
            )
        }
    }

    private fun decodeChars(encoded: String): CharArray {
        val chars = encoded.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x59).toChar()
        }
        return chars
    }

    private fun decodeString(seed: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val keyByte = when (i % 7) {
                0 -> 0x3d
                1 -> 0x71
                2 -> 0x50
                3 -> 0x27
                4 -> 0x1c
                5 -> 0x7b
                else -> 0x59
            }
            // With seed 8 at index 0 the mask is 8 XOR 0x3d = 0x35. With seed 112 (0x70) at index
            // 0 it is 0x4d.
            val decoded = chars[i].code xor (seed xor keyByte)
            chars[i] = decoded.toChar()
        }
        return String(chars).intern()
    }
}
