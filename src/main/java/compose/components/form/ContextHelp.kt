/*
 * Shows a help icon of the shared size inside a tooltip area. Hovering it shows the caller's
 * content inside a rich tooltip.
 */
package compose.components.form

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import compose.jewel.RichTooltip
import jewel.Icon
import jewel.icons.icon.contextHelp
import jewel.icons.Icon as Icons

/** Size of the context help icon, in the units of the text it stands in (sp) or beside (dp). */
const val contextHelpSize = 14

/** A help icon described by [text]; hovering it shows [content] in a tooltip. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ContextHelp(text: String, content: @Composable () -> Unit) {
    TooltipArea(tooltip = { RichTooltip { content() } }) {
        // The text serves as the icon's description; the shared size constant is read here as dp.
        Icon(Icons.contextHelp, text, contextHelpSize.dp)
    }
}
