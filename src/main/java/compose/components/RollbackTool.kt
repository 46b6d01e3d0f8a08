/*
 * Asks the application manager to roll back one installed tool, identified by its feed item's
 * application type and its channel id.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal suspend fun rollbackTool(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    manager.rollbackApplication(
        entry.feedItem.applicationType,
        entry.channelId
    )
}
