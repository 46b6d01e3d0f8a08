/*
 * Launches the currently selected installed tool when Enter is pressed. The work runs in a
 * coroutine on the shared scope under the same mutex that the selection moves receive, so the
 * index and list are read together.
 */
package compose.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class SelectedEnterLauncher(
    private val scope: CoroutineScope,
    private val selectionMutex: Mutex,
    private val installedTools: List<ToolItem>,
    private val selectedIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // invoke returns right away; the launch happens later, when the coroutine acquires the
        // lock.
        scope.launch {
            selectionMutex.withLock {
                // An empty list or an index of -1 or past the end fails this check, and the
                // coroutine then does nothing.
                if (selectedIndex.value in installedTools.indices) {
                    installedTools[selectedIndex.value].keyboardLaunch()
                }
            }
        }
    }
}
