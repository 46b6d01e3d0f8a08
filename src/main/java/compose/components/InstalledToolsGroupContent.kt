/*
 * Draws every installed tool item in order and gives each one a callback that records uninstall
 * info. The item whose index equals selectedIndex.value is drawn as selected. A group spacer
 * follows when at least one of the three other groups is visible.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import compose.components.layout.CollapsibleColumnScope

class InstalledToolsGroupContent(
    val installedTools: List<ToolItem>,
    val manuallyInstalledGroupVisible: Boolean,
    val autoInstalledGroupVisible: Boolean,
    val availableGroupVisible: Boolean,
    val uninstallingToolState: MutableState<ToolUninstallInfo?>,
    val selectedIndex: MutableState<Int>
) {

    @Composable
    operator fun invoke(scope: CollapsibleColumnScope) {
        installedTools.forEachIndexed { index, item ->
            item.content(
                index == selectedIndex.value,
                remember(uninstallingToolState) { UninstallInfoCallback(uninstallingToolState) }
            )
        }
        // With all three flags false, no spacer is drawn after the list.
        if (manuallyInstalledGroupVisible || autoInstalledGroupVisible || availableGroupVisible) {
            ToolsGroupSpacer()
        }
    }


}
