/*
 * Wraps Material's check box and switch in the module's look. The caller owns the checked state
 * and passes it back in. Both the row and the box report a toggle through onCheckedChange.
 */
package jewel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/** A check box with its [text]; a click on either toggles it. */
@Composable
fun Checkbox(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, enabled: Boolean = true) {
    // A click anywhere on the row reports the opposite of checked. With enabled false, clickable
    // ignores the click.
    Row(
        Modifier.clickable(enabled) { onCheckedChange(!checked) },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A click on the box itself is handled by the box, which also calls onCheckedChange with
        // the new value.
        Checkbox(checked, onCheckedChange, enabled = enabled)
        Label(text, Modifier.padding(end = 1.unit))
    }
}

/** An on/off switch. */
@Composable
fun Toggle(isOn: Boolean, onChange: (Boolean) -> Unit) = Switch(isOn, onChange)
