/*
 * Renders every remote tool entry as an AvailableTool row, reading the shared toggling flag during
 * composition and giving each row the same install callback.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import compose.components.layout.CollapsibleColumnScope

class AvailableToolsContent(private val availableTools: List<ApplicationManagerModelRemoteEntryModel>,
                            private val onToolInstalling: () -> Unit,
                            private val togglingState: MutableState<Boolean>) {
    
    @Composable operator fun invoke(scope: CollapsibleColumnScope) {
        // The third argument is false only for the first tool and true for every later one.
        availableTools.forEachIndexed { index, tool ->
            AvailableTool(tool, togglingState.value, index > 0, onToolInstalling)
        }
    }
}
