/*
 * Function object that writes each uninstall info it receives into the shared nullable state,
 * replacing the previous value.
 */
package compose.components

import androidx.compose.runtime.MutableState

class UninstallInfoCallback(val uninstallingToolState: MutableState<ToolUninstallInfo?>) : (ToolUninstallInfo) -> Unit {

    override fun invoke(toolUninstallInfo: ToolUninstallInfo) {
        uninstallingToolState.value = toolUninstallInfo
    }

}
