package compose.views.settings.components

import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

/** Empties the search field. */
internal fun searchClearAction(onValueChange: (TextFieldValue) -> Unit): () -> Unit = { onValueChange(TextFieldValue("")) }

/** Opens the search field, as a click on its icon does. */
internal fun searchIconAction(activate: (Boolean, UIGenerator) -> Unit): () -> Unit = { activate(true, UIGenerator.MOUSE) }
