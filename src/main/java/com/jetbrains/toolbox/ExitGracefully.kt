package com.jetbrains.toolbox

import com.jetbrains.toolbox.manager.StatisticsManager
import kotlin.system.exitProcess

/** Ends the program; the statistics are recorded as they come, so nothing is left to flush. */
@Suppress("UNUSED_PARAMETER")
suspend fun exitGracefully(statisticsManager: StatisticsManager): Nothing = exitProcess(0)
