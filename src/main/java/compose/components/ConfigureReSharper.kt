/*
 * Activates the entry's tool through the application manager, passing its application type, its
 * channel and null as the third argument.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

/** Starts the tool [entry], whose own window configures it. */
internal suspend fun configureReSharper(
    manager: ApplicationManager,
    entry: ApplicationManagerModelLocalEntryModel
) {
    manager.activateApplication(entry.feedItem.applicationType, entry.channelId, null)
}
