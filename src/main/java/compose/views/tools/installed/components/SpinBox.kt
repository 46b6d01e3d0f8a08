/*
 * A text field for a count that keeps its own text and caret, reports each edit and whether it is
 * valid, and turns Enter into a confirm. Its state is rebuilt whenever the caller passes a new
 * value. Validity only sets the error border and the flag sent to the caller; it never blocks an
 * edit or a confirm.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import jewel.Input

/**
 * A number input: [onValueChange] gets each change, [onValidationChange] whether the text is valid (when [isNumber],
 * a whole number above 0), and Enter confirms it ([onConfirm]).
 */
@Composable
fun SpinBox(
    value: String,
    onValueChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onValidationChange: (Boolean) -> Unit,
    isNumber: Boolean = false,
) {
    // Keyed on value, so a new value from the caller discards the local text and selection. The
    // caret starts at the end: "512" gives TextRange(3).
    var field by remember(value) { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // Text that does not parse counts as 0 and is invalid. "" and "12a" are invalid, and so are
    // "0" and "-3", while "512" is valid. A number too large for a Long also fails to parse.
    val valid = !isNumber || (field.text.toLongOrNull() ?: 0) > 0
    Input(
        field,
        { changed ->
            field = changed
            onValueChange(changed.text)
            // Applies the same rule as valid, but to the new text, so the caller gets the verdict
            // for the edit just made.
            onValidationChange(!isNumber || (changed.text.toLongOrNull() ?: 0) > 0)
        },
        Modifier.onPreviewKeyEvent {
            // Only key-down counts, so one press confirms once. Returning true consumes Enter so
            // the field never sees it, and other keys pass through. onConfirm runs whatever the
            // validity.
            val enter = it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)
            if (enter) onConfirm()
            enter
        },
        isError = !valid,
    )
}
