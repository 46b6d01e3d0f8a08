/*
 * Builds one menu row: the item's text, a fixed gap two units wide, then the hotkey's string form
 * in secondary style at the end.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.navigation.Hotkey
import jewel.unit

/** A menu item: its [text], and the [hotkey] that does the same at its end. */
@Composable
fun RowScope.MenuItemWithHotkey(text: String, hotkey: Hotkey) {
    // Weight 1 gives the text all width the hotkey and the gap leave, so hotkeys line up at the
    // end of rows of the same width.
    Text(text, Modifier.weight(1f))
    Spacer(Modifier.width(2.unit))
    SecondaryText(hotkey.toString())
}
