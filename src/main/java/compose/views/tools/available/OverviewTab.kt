/*
 * Shows an available tool's description and a secondary line of name, version and build from its
 * feed item, then the tool's links.
 */
package compose.views.tools.available

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.components.ToolLinks
import compose.components.decorations.SecondaryText
import jewel.unit

/** The overview tab of an available tool: what it is, its version, and its links. */
@Composable
fun OverviewTab(model: ApplicationManagerModelRemoteEntryModel) = Column {
    Column(Modifier.padding(vertical = 1.unit)) {
        Text(model.feedItem.description)
        // Formatted as "nameAndVersion (build)", so a nameAndVersion of "Tool 1.2" with build
        // "345.6" reads "Tool 1.2 (345.6)".
        SecondaryText(model.feedItem.nameAndVersion + " (" + model.feedItem.build + ")")
    }
    ToolLinks(model.feedItem)
}
