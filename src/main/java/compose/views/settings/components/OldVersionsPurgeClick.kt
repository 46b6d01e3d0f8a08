/*
 * Click handler that hides the dialog and then starts the old-version purge, which raises and
 * clears the removing flag while it runs.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.fus.FusEnums

import kotlinx.coroutines.launch

internal class OldVersionsPurgeClick(
    private val applicationManager: ApplicationManager,
    private val dialogState: MutableState<Boolean>,
    private val removingState: MutableState<Boolean>
) : (FusEnums.UIGenerator) -> Unit {
    override fun invoke(generator: FusEnums.UIGenerator) {
        dialogState.value = false
        // The launch call returns at once, because the purge runs asynchronously in the
        // application manager's coroutine scope.
        applicationManager.launch {
            runPurgeOldVersions(applicationManager, removingState)
        }
    }
}
