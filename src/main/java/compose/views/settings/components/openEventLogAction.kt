/*
 * Suspending wrapper that lets the settings link open the event log from a coroutine.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.manager.StatisticsManager

internal suspend fun StatisticsManager.openEventLogAction() = openEventLog()
