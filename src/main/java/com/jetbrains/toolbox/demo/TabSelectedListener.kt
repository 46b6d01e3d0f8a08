/*
 * Reacts to a tab selection by launching a coroutine on the window that persists, logs and
 * optionally refreshes.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.fus.Fus
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class TabSelectedListener(private val toolboxWindow: ToolboxWindow) : (Tab) -> Unit {
	override fun invoke(tab: Tab) {
		// invoke returns at once, and the steps below run in order inside the coroutine.
		toolboxWindow.launch {
			// update retries the copy if the state flow changes concurrently.
			toolboxWindow.storageManager.storage.update {
				it.copy(selectedMainPageTab = tab)
			}
			toolboxWindow.statisticsManager.logger.log(Fus.States.UI.tabs, tab)
			// Only the Projects tab triggers a refresh.
			if (tab == Tab.Projects) {
				toolboxWindow.projectsManager.refresh()
			}
		}
	}
}
