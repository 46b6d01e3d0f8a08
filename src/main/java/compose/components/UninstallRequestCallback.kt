/*
 * Writes each uninstall request into a non-nullable state, so this callback can never set that
 * state to null.
 */
package compose.components

import androidx.compose.runtime.MutableState

class UninstallRequestCallback(val uninstallingToolState: MutableState<ToolUninstallInfo>) : (ToolUninstallInfo) -> Unit {

    override fun invoke(uninstallRequest: ToolUninstallInfo) {
        uninstallingToolState.value = uninstallRequest
    }

}
