package compose.views.settings.components

import androidx.compose.ui.text.input.TextFieldValue

/** Empties the search field. */
internal fun searchClearAction(onValueChange: (TextFieldValue) -> Unit): () -> Unit = { onValueChange(TextFieldValue("")) }
