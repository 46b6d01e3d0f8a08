/*
 * Is a click-action object that holds what the tool list needs for a move and, when called, moves
 * the selected tool one place down through toolsListMoveToolItemTo with delta 1; nothing moves
 * while the list is filtered or the tool is already last.
 */
package compose.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

/**
 * Moves the selected tool one position towards the end of the list.
 */
internal class MoveSelectedToolDown(
    val installedTools: List<ToolItem>,
    val listIsFiltered: Boolean,
    val scope: CoroutineScope,
    val selectionMutex: Mutex,
    val selectedIndex: MutableState<Int?>,
    val applicationManager: ApplicationManager,
    val selectedKey: MutableState<ApplicationIdAndChannel?>,
) : () -> Unit {
    override fun invoke() {
        toolsListMoveToolItemTo(listIsFiltered, scope, selectionMutex, selectedIndex, applicationManager, selectedKey, installedTools, 1)
    }
}
