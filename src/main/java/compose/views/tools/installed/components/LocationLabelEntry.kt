/*
 * Wraps LocationLabelText in a LabelEntry and passes the entry's row scope on to it.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import compose.components.form.LabelEntry
import org.xnap.commons.i18n.I18n

@Suppress("FunctionName", "ClassName", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal class LocationLabelEntry(private val i18n: I18n) {
    @Composable
    public operator fun invoke(): Unit = LabelEntry { LocationLabelText(i18n).invoke(this) }
}
