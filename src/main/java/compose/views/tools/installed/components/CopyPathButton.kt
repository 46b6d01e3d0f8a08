/*
 * Wraps CopyToClipboardButton so it copies the installed tool's full path. Its content description
 * comes from the class's stored strings, translated through i18n.
 */
package compose.views.tools.installed.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.CopyToClipboardButton
import org.xnap.commons.i18n.I18n

@Suppress("FunctionName", "ClassName", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal class CopyPathButton(private val tool: ApplicationManagerModelLocalEntryModel, private val i18n: I18n) {
    @Composable
    public operator fun invoke() {
        CopyToClipboardButton(
            textToCopy = tool.fullPath,
            contentDescription = i18n.tr(strings[1]),
        )
    }

    public companion object {
        /**
         * Only the entry at index 1 is read, and it goes to i18n.tr as it is stored.
         */
        private val strings: Array<String> = arrayOf("cQbBLD6ZhRine6a1usQGXRDDCE+h60aI", "2/Q6a7pK4SbEpBZTE2lYK+QRWc3+TBDZ")
    }
}
