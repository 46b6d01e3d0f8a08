/*
 * Suspending action that asks the application manager to update the entry's tool, identified by
 * its feed item's application type and the entry's channel id.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class ToolsListKtInstalledToolUpdateApplication11(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel
){
    suspend operator fun invoke() {
        val appType = entry.feedItem.applicationType
        val channelStableId = entry.channelId
        applicationManager.updateApplication(appType, channelStableId)
    }
}
