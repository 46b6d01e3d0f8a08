/*
 * Describes snackbar messages, in which only legacyMessage is required, and provides factories for
 * the fixed ones.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.fus.FusEnums

enum class InAppNotificationDuration { Short, Long, Indefinite }

/** A message shown in the window's snackbar. */
data class SnackbarInfo(
    val legacyMessage: String,
    val legacyActionLabel: String? = null,
    val duration: InAppNotificationDuration = InAppNotificationDuration.Short,
    val notificationType: FusEnums.NotificationType? = null,
) {
    /**
     * Each factory builds its message with no action label, Short duration and no notification
     * type.
     */
    companion object {
        /** The notification that the kitchen sink shows to try the snackbar. */
        fun test() = SnackbarInfo("Test notification")

        /** The notification that the recorded usage statistics were sent. */
        fun statisticsWasSent() = SnackbarInfo("Statistics sent")

        /** Tells that the tool [toolName] has written no logs. */
        fun toolLogsNotFound(toolName: String) = SnackbarInfo("No logs of $toolName were found")
    }
}
