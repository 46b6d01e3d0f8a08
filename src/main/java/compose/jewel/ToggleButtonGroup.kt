/*
 * Draws one outlined button per item and compares each item's value with selected by equality. The
 * selected button gets the filled look.
 */
package compose.jewel

import androidx.compose.foundation.layout.Row
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/** A row of buttons, one per item, of which the [selected] one is filled; a click on another calls [onChange]. */
@Composable
fun <T> ToggleButtonGroup(selected: T, items: List<ToggleButtonItem<T>>, onChange: (T) -> Unit) {
    Row {
        for (item in items) {
            val isSelected = item.value == selected
            OutlinedButton(
                onClick = { if (!isSelected) onChange(item.value) },
                colors = if (isSelected) ButtonDefaults.buttonColors()
                else ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onSurface),
            ) {
                Text(item.text)
            }
        }
    }
}
