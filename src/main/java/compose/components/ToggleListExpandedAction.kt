/*
 * Click handler that flips a list's expanded flag for one domain. A coroutine then saves the new
 * flag into persisted storage and, if the list opened, scrolls to its header after a short pause.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.manager.StorageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ToggleListExpandedAction(
    private val scope: CoroutineScope,
    private val listExpandedState: MutableState<Boolean>,
    private val domain: String,
    private val storageManager: StorageManager,
    private val lazyListState: LazyListState,
    private val headerIndex: Int,
    private val storage: State<Storage>
) : () -> Unit {

    override fun invoke() {
        listExpandedState.value = !listExpandedState.value
        scope.launch {
            // Copies the current map so that only this domain's entry changes; an existing entry
            // for the domain is overwritten.
            val displayProjectLists = storage.value.displayProjectLists.toMutableMap().also { map ->
                map[domain] = listExpandedState.value
            }
            // update replaces the whole storage value with a copy that carries the new map,
            // leaving every other field as it was.
            storageManager.storage.update {
                it.copy(
                    displayProjectLists = displayProjectLists
                )
            }

            // This reads the flag after the save, so the scroll follows whatever value the flag
            // holds by then.
            if (listExpandedState.value) {
                /* wait to open column to animate scrolling to it */
                delay(250)
                lazyListState.animateScrollToItem(headerIndex)
            }
        }
    }
}
