/*
 * Suspending callable that refreshes the window's projects manager.
 */
package com.jetbrains.toolbox.demo

internal class RefreshProjects(private val toolboxWindow: ToolboxWindow) {
	suspend operator fun invoke() {
		toolboxWindow.projectsManager.refresh()
	}
}
