/*
 * Asks the application manager for a list refresh, with a configuration change as the reason.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason

internal suspend fun ApplicationManager.scheduleApplicationsRefresh() = scheduleApplicationsListRefresh(ModelUpdateReason.CONFIG_CHANGED)
