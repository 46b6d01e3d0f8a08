/*
 * Sends the analytics dump, then shows a snackbar saying that statistics were sent.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

internal suspend fun StatisticsManager.forcedDumpAndSnackbar(manager: SnackbarManager) {
    // If the dump throws, the snackbar is not shown.
    forcedDumpJBAnalytics()
    manager.showSnackbar(SnackbarInfo.statisticsWasSent())
}
