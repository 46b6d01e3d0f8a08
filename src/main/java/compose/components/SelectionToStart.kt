/*
 * Handles a jump-to-start action: it turns the selected index into a negative step and passes it
 * to moveSelectionBy along with the same list state, selection and key holders, scope and mutex.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

class SelectionToStart(private var items: List<ListItem>, private var currentIndex: MutableState<Int>, private var contentPadding: PaddingValues, private var density: Density, private var scope: CoroutineScope, private var mutex: Mutex, private var state: LazyListState, private var currentKey: MutableState<String>) : Function0<Unit>
{
    override fun invoke() {
        moveSelection()
    }

    // Jumps to the first item, skipping a leading header if the list has one
    fun moveSelection() {
        // At index 7, the step is -7 (to index 0), or -6 (to index 1) when any item is a header.
        // At index 0 with a header, it is +1.
        val skipCount = -currentIndex.value + if (items.any { it.isHeader }) 1 else 0
        moveSelectionBy(contentPadding, density, scope, mutex, state, currentIndex, currentKey, items, skipCount)
    }
}
