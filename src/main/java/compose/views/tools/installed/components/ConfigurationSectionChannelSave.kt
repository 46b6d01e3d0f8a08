/*
 * Saves a tool's channel settings with the enabled flag changed, suspending until the application
 * manager's save call returns.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ChannelSettings

internal suspend fun updateChannelEnabled(
  applicationManager: ApplicationManager,
  tool: ApplicationManagerModelLocalEntryModel,
  enabled: Boolean,
) {
  // Copying keeps the other existing settings; a tool with no settings gets a fresh
  // ChannelSettings holding just the flag.
  val newSettings = tool.settings?.copy(enabled = enabled)
    ?: ChannelSettings(enabled = enabled)
  applicationManager.saveChannelSettings(
    applicationType = tool.feedItem.applicationType,
    channelId = tool.channelId,
    settings = newSettings,
  )
}
