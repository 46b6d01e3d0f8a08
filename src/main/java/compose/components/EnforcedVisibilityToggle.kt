/*
 * Flips whether automatically installed tools are shown, acting on the in-memory override when it
 * holds a value and on the persisted setting when it is null.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class EnforcedVisibilityToggle(
  private val scope: CoroutineScope,
  private val enforcedAutoToolsVisibility: MutableState<Boolean?>,
  private val storageManager: StorageManager,
) {
  operator fun invoke() {
    if (enforcedAutoToolsVisibility.value == null) {
      // The stored setting changes asynchronously in `scope`; `update` applies the copy atomically
      // to the storage flow's current value.
      scope.launch {
        storageManager.storage.update {
          it.copy(displayAutomaticallyInstalledTools = !it.displayAutomaticallyInstalledTools)
        }
      }
    } else {
      // This branch changes only the override and leaves storage untouched.
      enforcedAutoToolsVisibility.value = !enforcedAutoToolsVisibility.value!!
    }
  }
}
