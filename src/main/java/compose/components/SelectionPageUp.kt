/*
 * Handles a page-up action on a keyboard-driven lazy list. It works out a negative step from the
 * selected index and the number of rows now on screen, then hands that step to moveSelectionBy
 * with the list state, selection and key holders, scope and mutex.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

class SelectionPageUp(private var state: LazyListState, private var items: List<ListItem>, private var currentIndex: MutableState<Int>, private var contentPadding: PaddingValues, private var density: Density, private var scope: CoroutineScope, private var mutex: Mutex, private var currentKey: MutableState<String>) : Function0<Unit>
{
    override fun invoke() {
        moveSelection()
    }

    // Moves up by one page of visible items, or to the first item when closer than a page
    fun moveSelection() {
        // This is the count of visible rows, not an index, so it serves as the page size.
        val lastVisibleIndex = state.layoutInfo.visibleItemsInfo.size
        // Within a page of the top, the step lands on index 0, or on index 1 when any item is a
        // header. With 10 rows visible and index 4, that is -4 + 1 = -3 with a header. At index 25
        // it is -10, which reaches 15.
        val skipCount = if (lastVisibleIndex > currentIndex.value) (-currentIndex.value + 
                    if (items.any { it.isHeader }) 1 
                    else 0
        ) else -lastVisibleIndex
        moveSelectionBy(contentPadding, density, scope, mutex, state, currentIndex, currentKey, items, skipCount)
    }
}
