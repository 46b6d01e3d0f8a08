/*
 * Suspending callable that exits through exitGracefully, passing the window's statistics manager.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.exitGracefully

internal class ExitGracefully(private val toolboxWindow: ToolboxWindow) {
	suspend operator fun invoke() {
		exitGracefully(toolboxWindow.statisticsManager)
	}
}
