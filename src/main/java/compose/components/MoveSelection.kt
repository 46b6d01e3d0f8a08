/*
 * Moves a selection through a list. moveSelectionBy shifts a selected index, records that item's
 * key and scrolls to it. toolsListMoveToolItemTo reorders the selected tool through the
 * application manager and makes the selection follow it. Both run in a launched coroutine that
 * holds the given mutex, so quick repeated moves apply one after another, each on the state the
 * previous one left.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Moves the selection of [items] by [delta] within the list, keeps its key, and scrolls the list so that it shows. */
fun moveSelectionBy(
    contentPadding: PaddingValues,
    density: Density,
    scope: CoroutineScope,
    mutex: Mutex,
    state: LazyListState,
    currentIndex: MutableState<Int>,
    currentKey: MutableState<String>,
    items: List<ListItem>,
    delta: Int,
) {
    scope.launch {
        mutex.withLock {
            // With an empty list the index, the key and the scroll position stay as they are.
            if (items.isEmpty()) return@withLock
            // Clamped to the list: index 1 with delta -3 gives 0, and index 4 of 5 items with
            // delta 2 stays 4.
            currentIndex.value = (currentIndex.value + delta).coerceIn(0, items.lastIndex)
            currentKey.value = items[currentIndex.value].key
            // The negative offset is the top padding in pixels, so the item lands just below the
            // padding; 16 dp at density 2 gives -32.
            state.animateScrollToItem(currentIndex.value, -with(density) { contentPadding.calculateTopPadding().roundToPx() })
        }
    }
}

/** Moves the selected tool [delta] places in the order of [installedTools], unless the list is filtered. */
internal fun toolsListMoveToolItemTo(
    listIsFiltered: Boolean,
    scope: CoroutineScope,
    selectionMutex: Mutex,
    selectedIndex: MutableState<Int?>,
    applicationManager: ApplicationManager,
    selectedKey: MutableState<ApplicationIdAndChannel?>,
    installedTools: List<ToolItem>,
    delta: Int,
) {
    // This check happens before launching, so nothing is reordered or reselected while filtered.
    if (listIsFiltered) return
    scope.launch {
        selectionMutex.withLock {
            // Without a selection, or with an index past the list, nothing happens.
            val index = selectedIndex.value ?: return@withLock
            val tool = installedTools.getOrNull(index) ?: return@withLock
            // Moves past either end are ignored: index 0 with delta -1 gives -1, which is outside
            // the indices.
            if (index + delta !in installedTools.indices) return@withLock
            // The move is requested by the tool's key and delta, not its index.
            applicationManager.moveTool(tool.key, delta)
            // The index and key follow the moved tool, so a tool at index 2 moved by 1 stays
            // selected at index 3.
            selectedIndex.value = index + delta
            selectedKey.value = tool.key
        }
    }
}
