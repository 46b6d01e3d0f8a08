/*
 * Runs the onEnter action of the item at the current index while holding the mutex, and does
 * nothing when the index is outside the list.
 */
package compose.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

suspend fun enterSelectedItem(mutex: Mutex, items: List<ListItem>, currentIndex: MutableState<Int>) {
    mutex.withLock {
        if (currentIndex.value !in 0..(items.size-1)) {
            return
        }
        items[currentIndex.value].onEnter()
    }
}
