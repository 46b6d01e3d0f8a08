/*
 * Flips whether manually installed tools are shown. When there is an enforced override, it inverts
 * that override at once. Otherwise it launches a coroutine that inverts the stored preference.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ToggleManualVisibility(
    val scope: CoroutineScope,
    val enforcedManualToolsVisibility: MutableState<Boolean?>,
    val storageManager: StorageManager
) : () -> Unit {

    override fun invoke() {
        // - if enforcedManualToolsVisibility == null then invert non-enforced state
        // - if enforcedManualToolsVisibility != null then invert enforced state

        if (enforcedManualToolsVisibility.value == null)
            // The stored flag changes only once this coroutine runs, so code that reads storage
            // right after invoke may still see the old value.
            scope.launch {
                // Flow update reruns the copy lambda in a compare-and-set loop, so a concurrent
                // change to storage is not overwritten.
                storageManager.storage.update {
                    it.copy(displayManuallyInstalledTools = !it.displayManuallyInstalledTools)
                }
            }
        else enforcedManualToolsVisibility.value = !enforcedManualToolsVisibility.value!!
    }

}
