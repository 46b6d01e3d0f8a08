/*
 * A callback that writes the given tool's uninstall info into the shared state, replacing any
 * previous value.
 */
package compose.components

import androidx.compose.runtime.MutableState

internal class UninstallInfoSetter(
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>
) : (ToolUninstallInfo) -> Unit {
    override fun invoke(toolUninstallInfo: ToolUninstallInfo) {
        uninstallingToolState.value = toolUninstallInfo
    }
}
