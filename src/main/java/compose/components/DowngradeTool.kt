/*
 * Asks the application manager to downgrade one installed tool, identified by its feed item's
 * application type and its channel id.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal suspend fun downgradeTool(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    manager.downgradeApplication(
        entry.feedItem.applicationType,
        entry.channelId
    )
}
