/*
 * Inverts the stored displayAvailableTools flag, copying the rest of the storage state unchanged.
 */
package compose.components

import com.jetbrains.toolbox.manager.StorageManager

import kotlinx.coroutines.flow.update

internal class HideAvailableToolsCoroutine(private val storageManager: StorageManager) {
    suspend fun run() {
        // update applies the change atomically, retrying the lambda if another write lands first.
        storageManager.storage.update { lastStorageState ->
            lastStorageState.copy(
                displayAvailableTools = !lastStorageState.displayAvailableTools
            )
        }
    }
}
