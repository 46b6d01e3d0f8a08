package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

internal class ClearProjectFilter(
    private val projectFilterDelegate: MutableState<TextFieldValue>
) : () -> Unit {

    override operator fun invoke() {
        val projectFilterState = projectFilterDelegate
        if (projectFilterState.value.text.isNotEmpty()) {
            projectFilterState.value = TextFieldValue("")
        }
    }
}
