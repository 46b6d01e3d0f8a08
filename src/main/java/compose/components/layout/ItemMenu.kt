/*
 * Shows a menu trigger, either a custom clickable icon or a default icon button, and a dropdown
 * whose open flag is kept in local state. Opening and closing each update the flag and then notify
 * the caller.
 */
package compose.components.layout

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.material.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import jewel.DropdownItem
import jewel.DropdownEntries
import jewel.IconButton
import jewel.icons.Icon
import jewel.icons.icon.more
import jewel.unit

/**
 * The menu of an item: its [icon] (three dots by default), described by [title], opens [items]; [onSelect] gets
 * the value picked. [onOpen] and [onClose] are told when the menu opens and closes.
 */
@Composable
fun ItemMenu(
    title: String,
    items: List<DropdownItem<String>>,
    onOpen: () -> Unit = {},
    onClose: () -> Unit = {},
    onSelect: (String) -> Unit,
    icon: (@Composable () -> Unit)? = null,
) {
    var expanded by remember { mutableStateOf(false) }
    // Serves both for dismissal and after a pick, so onClose fires in both cases.
    val close = {
        expanded = false
        onClose()
    }
    Box {
        val open = {
            expanded = true
            onOpen()
        }
        if (icon != null) {
            Box(Modifier.clickable(onClick = open)) { icon() }
        } else {
            IconButton(Icon.more, 2.unit, 3.unit, title, open)
        }
        // The menu is anchored in the same Box as the trigger, so it opens beside it.
        DropdownMenu(expanded, onDismissRequest = close) {
            DropdownEntries(items) {
                // Closing comes first, so onClose runs before the selection callback.
                close()
                onSelect(it)
            }
        }
    }
}
