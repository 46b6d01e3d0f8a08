/*
 * Renders a link button inside a row, labelled with a translated entry from a table built once
 * when the file loads; clicking it calls vmOptionsClick with the same managers and tool.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.LinkButton

import org.xnap.commons.i18n.I18n

/**
 * The table is built by decodeStringTable with three slots, and only slot 1 is read here.
 */
private val vmOptionsLinkRowStrings: Array<String?> =
    decodeStringTable("", '\u0016', 3, 54, intArrayOf(8, 52, 83, 54, 27, 96, 75), 0x4b)

@Composable
fun RowScope.VmOptionsLinkRow(
    i18n: I18n,
    statisticsManager: StatisticsManager,
    applicationManager: ApplicationManager,
    tool: ApplicationManagerModelLocalEntryModel,
    osIntegration: OSIntegrationManager
) {
    LinkButton(
        i18n.tr(vmOptionsLinkRowStrings[1]),
        {
            vmOptionsClick(statisticsManager, applicationManager, tool, osIntegration)
        }
    )
}
