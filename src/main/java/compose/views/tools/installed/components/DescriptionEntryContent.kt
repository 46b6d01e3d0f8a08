package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import org.xnap.commons.i18n.I18n

/** The row under the tool's location: the link that creates or removes the tool's desktop shortcut. */
internal fun DescriptionEntryContent(
    i18n: I18n,
    osIntegration: OSIntegrationManager,
    tool: ApplicationManagerModelLocalEntryModel,
): @Composable RowScope.() -> Unit = { DesktopShortcutLink(i18n, osIntegration, tool)(this) }
