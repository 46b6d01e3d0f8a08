/*
 * Suspending callable that asks the application manager to schedule an applications-list refresh,
 * tagged as user requested.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason

internal class RefreshApplicationsList(
	private val applicationManager: ApplicationManager
) {
	suspend operator fun invoke() {
		applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
	}
}
