/*
 * Schedules a refresh of the applications list, giving a user request as the reason.
 */
package views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelUpdateReason

internal suspend inline fun ApplicationManager.refreshApplicationsList() {
    scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
}
