/*
 * Suspending helper that wraps the purge call with the removing flag, so the UI can show progress
 * while it runs.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ApplicationManager

internal suspend fun runPurgeOldVersions(
    applicationManager: ApplicationManager,
    removingState: MutableState<Boolean>
) {
    removingState.value = true
    applicationManager.purgeOldVersions(false)
    removingState.value = false
}
