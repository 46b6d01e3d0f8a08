/*
 * Draws a vertical list of radio choices from RadioItem entries. The caller owns the choice: a row
 * shows as chosen only when its value equals selected. A click on the row or on its button reports
 * that row's value through onSelect.
 */
package jewel

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import unnamed.SECONDARY_TEXT_COLOR

/** A choice of a [RadioButtonGroup]: its [label], the [value] it stands for, and a [description] below it. */
class RadioItem<T>(val label: String, val value: T, val description: String? = null, val color: Color? = null)

/** Radio buttons, one for each of [items]; [onSelect] gets the value chosen. */
@Composable
fun <T> RadioButtonGroup(items: List<RadioItem<T>>, selected: T?, modifier: Modifier = Modifier, onSelect: (T) -> Unit) {
    Column(modifier) {
        for (item in items) {
            // Values are compared with ==. A null selected matches only an item whose value is
            // null, and duplicate values show several rows as chosen.
            Row(
                Modifier.selectable(item.value == selected) { onSelect(item.value) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The button's own click also reports the value. Choosing the row that is already
                // chosen still calls onSelect.
                RadioButton(item.value == selected, onClick = { onSelect(item.value) })
                Column {
                    // color, when set, tints only the label. Unspecified leaves the label in the
                    // usual text colour.
                    Text(item.label, color = item.color ?: Color.Unspecified, style = MaterialTheme.typography.body2)
                    item.description?.let {
                        Text(it, color = SECONDARY_TEXT_COLOR.current, style = MaterialTheme.typography.caption)
                    }
                }
            }
            // An empty row with 4 dp of bottom padding spaces the items, and it also follows the
            // last one.
            Row(Modifier.padding(bottom = 0.5.unit)) {}
        }
    }
}
