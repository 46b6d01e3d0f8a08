package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label

/** Row content that shows the given text as a field label. */
internal fun FieldLabel(text: String): @Composable RowScope.() -> Unit = {
    Label(text)
}
