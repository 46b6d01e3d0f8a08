/*
 * Builds dropdown menus from DropdownItem entries, where each entry is a title or custom content
 * standing for a value, or a divider. Dropdown and Select each remember their own open flag and
 * open on a click on what they show. Each passes DropdownEntries a callback that closes the menu
 * and then hands on the value. Select also looks up the entry whose value equals the selected one
 * and shows it in place.
 */
package jewel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * An entry of a dropdown: a [title] or its own [content], standing for [value]. [delimiter] is a line between
 * groups of entries.
 */
class DropdownItem<out T> private constructor(
    val title: String?,
    private val item: Any?,
    val enabled: Boolean,
    val content: (@Composable RowScope.() -> Unit)?,
    val isDelimiter: Boolean,
) {
    /**
     * An entry drawn as text. content stays null, so the title is used.
     */
    constructor(title: String, value: T, enabled: Boolean = true) : this(title, value, enabled, null, false)

    /**
     * An entry drawn by content. The title stays null, so the content is all that shows.
     */
    constructor(value: T, enabled: Boolean = true, content: @Composable RowScope.() -> Unit) :
        this(null, value, enabled, content, false)

    /**
     * The value is stored as Any? and cast back without a check. Both DropdownEntries and Select
     * test isDelimiter first, so the delimiter's null item is never read as a value.
     */
    @Suppress("UNCHECKED_CAST")
    val value: T
        get() = item as T

    companion object {
        /**
         * One shared, disabled instance with neither title nor content. Because T is out, a
         * DropdownItem<Nothing> fits in a list of DropdownItem<T> for any T.
         */
        val delimiter: DropdownItem<Nothing> = DropdownItem(null, null, false, null, true)
    }
}

/** The entries of an open dropdown; picking one closes it. */
@Composable
internal fun <T> DropdownEntries(items: List<DropdownItem<T>>, onPick: (T) -> Unit) {
    for (item in items) {
        if (item.isDelimiter) {
            Divider()
            continue
        }
        // Disabled entries take no click. Closing the menu is done by the onPick that each caller
        // passes in, not here.
        DropdownMenuItem(onClick = { onPick(item.value) }, enabled = item.enabled) {
            // Content wins over the title. An entry with neither shows an empty label.
            item.content?.invoke(this) ?: Label(item.title.orEmpty())
        }
    }
}

/** Shows [content]; a click on it opens [items], and [onItemClick] gets the value picked. */
@Composable
fun Dropdown(items: List<DropdownItem<String>>, onItemClick: (String) -> Unit, content: @Composable () -> Unit) {
    // The open flag belongs to this call site and starts closed on first composition.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // Only the inner box takes the click, while the menu belongs to the outer box that wraps
        // the content.
        Box(Modifier.clickable { expanded = true }) { content() }
        DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
            // The menu is closed before onItemClick runs.
            DropdownEntries(items) {
                expanded = false
                onItemClick(it)
            }
        }
    }
}

/** A choice of one of [items]: shows [selectedValue] (its content, or else its title) and opens the others on a click. */
@Composable
fun <T> Select(
    items: List<DropdownItem<T>>,
    selectedValue: T,
    onValueChanged: (T) -> Unit,
    mainModifier: Modifier = Modifier,
    dropdownModifier: Modifier = Modifier,
) {
    var expanded by remember { mutableStateOf(false) }
    Box {
        Row(
            mainModifier.clickable { expanded = true }.padding(horizontal = 1.unit, vertical = 0.5.unit),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Looks for the first non-divider entry whose value equals selectedValue. With values
            // a and b and a selectedValue of c, nothing matches and only an empty label and the
            // arrow show.
            val selected = items.firstOrNull { !it.isDelimiter && it.value == selectedValue }
            selected?.content?.invoke(this) ?: Label(selected?.title.orEmpty())
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
        }
        // dropdownModifier applies only to the opened menu; mainModifier applies to the row that
        // shows the selection.
        DropdownMenu(expanded, onDismissRequest = { expanded = false }, modifier = dropdownModifier) {
            DropdownEntries(items) {
                expanded = false
                onValueChanged(it)
            }
        }
    }
}
