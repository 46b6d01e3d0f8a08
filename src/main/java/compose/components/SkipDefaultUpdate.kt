/*
 * Asks the application manager to skip the default update for one installed tool, identified by
 * its feed item's application type and channel id.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal suspend fun skipDefaultUpdate(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    manager.skipDefaultUpdateItem(
        entry.feedItem.applicationType,
        entry.channelId
    )
}
