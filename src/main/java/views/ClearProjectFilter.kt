/*
 * Callable that empties a shared project-filter text field.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ClearProjectFilter(
    private val projectFilterState: MutableState<TextFieldValue>
) : () -> Unit {

    override operator fun invoke() {
        // Writes only when there is text, so calling it on an empty filter changes no state.
        if (projectFilterState.value.text.isNotEmpty()) {
            projectFilterState.value = TextFieldValue("")
        }
    }
}
