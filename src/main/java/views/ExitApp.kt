/*
 * Ends the app through exitGracefully; the Nothing return type means callers never resume.
 */
package views

import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.manager.StatisticsManager

suspend fun exitApp(statisticsManager: StatisticsManager): Nothing {
    exitGracefully(statisticsManager)
}
