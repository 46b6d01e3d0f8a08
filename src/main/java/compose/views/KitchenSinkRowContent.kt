/*
 * Builds a composable row with two buttons: one sets a remembered flag that makes a dialog appear,
 * and the other shows a test snackbar. Every visible text comes from a string table that is
 * decoded once, when the object is initialized, by cutting packed blocks into length-prefixed
 * segments and XOR-ing each character.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.demo.LocalSnackbarManager
import compose.components.Dialog
import jewel.Button
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object KitchenSinkRowContent {

    // Decoded string table: the first packed block uses key 35, the second key 121
    private val strings = decodeStrings()
    /**
     * Each segment's length is the char just before it, and c holds the first length. i1 points at
     * that length char, so it moves forward by one before the substring and by the length after
     * it. Decoded strings fill ss in order. When the first block runs out, the second block is
     * read once with its own key, and then the loop stops.
     */
    private fun decodeStrings(): Array<String> {
        val ss = Array(15) { "" }
        var i = 0
        var s = ""
        var length = s.length
        var c = '\r'
        var i1 = -1
        var i2 = 35
        var secondBlock = false
        while (length > 0) {
            i1++
            ss[i++] = decodeString(i2, xorChars(s.substring(i1, i1 + c.code).toCharArray()))
            i1 += c.code
            if (i1 < length) {
                c = s[i1]
                continue
            }
            if (secondBlock) break
            s = ""
            length = s.length
            c = '\u0002'
            i1 = -1
            i2 = 121
            secondBlock = true
        }
        return ss
    }

    private fun xorChars(cs: CharArray): CharArray {
        // Only one-character arrays are changed, by XOR with 44; longer arrays are returned as
        // they are.
        if (cs.size < 2) {
            cs[0] = (cs[0].code xor 44).toChar()
        }
        return cs
    }

    private fun decodeString(i: Int, cs: CharArray): String {
        for (i2 in cs.indices) {
            // The mask is the block key XOR a constant chosen by position modulo 7, so index 8
            // with key 35 uses 35 xor 83 = 112.
            cs[i2] = (cs[i2].code xor (i xor when (i2 % 7) {
                0 -> 127
                1 -> 83
                2 -> 53
                3 -> 38
                4 -> 19
                5 -> 5
                else -> 44
            })).toChar()
        }
        return String(cs).intern()
    }

    @Composable
    operator fun invoke(scope: RowScope) = with(scope) {
        val snackbarManager = LocalSnackbarManager.current
        // Remembered so the flag survives recomposition; setting it to true makes the dialog below
        // appear.
        var dialogVisibleState = remember { mutableStateOf(false) }
        if (dialogVisibleState.value) {
            // Both callbacks are remembered per state object, so the dialog gets the same
            // instances on each recomposition.
            Dialog(
                strings[13],
                strings[7],
                remember(dialogVisibleState) { KitchenSinkDialogClose(dialogVisibleState) },
                title = strings[2],
                dismissButton = strings[14],
                onDismissAction = remember(dialogVisibleState) { KitchenSinkDialogCancel(dialogVisibleState) })
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.unit),
            verticalAlignment = Alignment.Top
        ) {
            Button(strings[3], onClick = remember(dialogVisibleState) { { dialogVisibleState.value = true } }, enabled = true)
            // The launch runs in GlobalScope, so the click handler returns at once while the
            // snackbar is shown.
            Button(strings[0], onClick = {
                GlobalScope.launch { snackbarManager.showSnackbar(SnackbarInfo.test()) }
            }, enabled = true)
        }
    }
}
