/*
 * A link button whose click asks the OS integration manager to move the tool's desktop shortcut to
 * the state its shortcut record marks as desired. The same tool object fills both of the first two
 * arguments.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

@Suppress("FunctionName", "ClassName")
internal class DesktopShortcutLink (private val i18n: I18n, private val osIntegration: OSIntegrationManager, private val tool: ApplicationManagerModelLocalEntryModel) {
    @Composable
    public operator fun invoke(scope: RowScope) {
        LinkButton(
            text = i18n.tr(strings[0]),
            onClick = { osIntegration.changeScutState(tool, tool, tool.scutState.desiredState)}
        )
    }

    public companion object {
        /**
         * Only the entry at index 0 is read, as the link text through i18n.
         */
        private val strings: Array<String> = arrayOf("fa8jVOqwgVS4gDfQBZE66y6QTMI5Z1lU", "exq4QvAuUeHmFPbkl1JhWyCAHvEg5wWE")
    }
}
