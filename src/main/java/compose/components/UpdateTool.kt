/*
 * Asks the application manager to update one installed tool, identified by its feed item's
 * application type and its channel id.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal suspend fun updateTool(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    manager.updateApplication(
        entry.feedItem.applicationType,
        entry.channelId
    )
}
