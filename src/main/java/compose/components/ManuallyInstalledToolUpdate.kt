/*
 * Asks the application manager to update a local tool, identified by the feed item's application
 * type and the entry's channel id.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal suspend fun updateInstalledTool(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel,
) {
    manager.updateLocalApplication(entry.feedItem.applicationType, entry.channelId)
}
