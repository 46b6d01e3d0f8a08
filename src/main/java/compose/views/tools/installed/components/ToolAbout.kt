/*
 * Shows the about view of an installed tool: its card, a delimiter, then the tool's links plus an
 * extra link to other versions for the tool's application type and name.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

import components.layout.ViewDelimiter

import compose.components.OtherVersionsLink
import compose.components.ToolLinks
import compose.components.layout.defaultItemContentPadding

import jewel.unit

@Composable
fun ToolAbout(tool: ApplicationManagerModelLocalEntryModel) {
    // The card gets no start or end padding. Only its top and bottom padding come from
    // defaultItemContentPadding.
    ToolCard(tool, PaddingValues(0.unit, defaultItemContentPadding.calculateTopPadding(), 0.unit, defaultItemContentPadding.calculateBottomPadding()))
    ViewDelimiter()
    ToolLinks(tool.feedItem) {
        OtherVersionsLink(tool.feedItem.applicationType, tool.feedItem.name)
    }
}
