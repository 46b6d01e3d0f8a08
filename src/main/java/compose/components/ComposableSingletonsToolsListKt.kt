/*
 * Holds composable lambdas for a tools-list drag handle: a hotkey tooltip listing dragUp and the
 * Down arrow key, a drag icon that shows a hand cursor, and a handle that joins the two in a
 * Compose TooltipArea. It also holds a wrapper around NewIndicator. The tooltip text and the icon
 * description come from XOR-decoded strings built at object initialisation.
 */
package compose.components

import androidx.compose.foundation.TooltipArea as ComposeTooltipArea
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.i18n.i18n
import compose.jewel.HotkeyTooltip
import compose.navigation.Hotkey
import compose.navigation.dragUp
import jewel.unit
import jewel.icons.Icon as JewelIcon
import jewel.icons.icon.drag
import java.awt.event.KeyEvent

object ComposableSingletonsToolsListKt {
    @JvmField
    val dragTooltip: @Composable () -> Unit = {
        HotkeyTooltip(i18n.tr(tooltipText), arrayOf(dragUp, Hotkey(KeyEvent.VK_DOWN)))
    }

    @JvmField
    val dragIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(2.unit).pointerHoverIcon(PointerIconDefaults.Hand),
            imageVector = JewelIcon.drag,
            contentDescription = iconDescription,
            tint = MaterialTheme.colors.onSurface
        )
    }

    @JvmField
    val dragHandle: @Composable BoxScope.(Dp) -> Unit = { size ->
        ComposeTooltipArea(tooltip = dragTooltip, content = dragIcon)
    }

    @JvmField
    val newIndicator: @Composable () -> Unit = {
        NewIndicator()
    }

    // decoded constants
    private val tooltipText = decodeString(33, toXorChars("", 'V'), intArrayOf(35, 93, 118, 50, 112, 72, 86))
    private val iconDescription = decodeString(106, toXorChars("", '\u007f'), intArrayOf(5, 19, 15, 58, 34, 106, 127))

    private fun toXorChars(s: String, c: Char): CharArray {
        val a = s.toCharArray(); if (a.size < 2) a[0] = (a[0].code xor c.code).toChar(); return a
    }
    /**
     * Mutates the given array in place, XORing each char with i xor keys[k % keys.size], then
     * returns the interned string.
     */
    private fun decodeString(i: Int, chars: CharArray, keys: IntArray): String {
        for (k in chars.indices) chars[k] = (chars[k].code xor (i xor keys[k % keys.size])).toChar()
        return String(chars).intern()
    }
}
