/*
 * Draws the install-location label from one of its stored strings, translated through i18n.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jewel.Label
import org.xnap.commons.i18n.I18n

@Suppress("FunctionName", "ClassName", "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal class LocationLabelText (private val i18n: I18n) {
    @Composable
    public operator fun invoke(scope: RowScope) {
        Label(text = i18n.tr(strings[1]))
    }

    public companion object {
        /**
         * Only the entry at index 1 is read.
         */
        private val strings: Array<String> = arrayOf(
            "q82yLQDMU1uM8CjzoW+TgfpfGTJpf8wRFwDdwlPPIXsw",
            "TL2I5rG6N4xlyOA9UjWj0ziT8rE6JzSGrdEBcr7HY7w=",
            "C7NZMMQRjqpmGnLseQYvMqWLyBBMDbs9"
        )
    }
}
