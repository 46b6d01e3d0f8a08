/*
 * Maps the OS type to a system-settings address and opens it through the OS integration manager.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OsIntegrationType

/** Opens the system's proxy settings where the desktop has an address for them; a Linux desktop has none in common. */
internal class OpenProxyLinkAction(private val osIntegration: OSIntegrationManager) : () -> Unit {
    /**
     * The when is used as a value, so it must cover every OsIntegrationType. On Linux a click does
     * nothing.
     */
    override fun invoke() = when (osIntegration.type) {
        OsIntegrationType.Windows -> osIntegration.openUrl("ms-settings:network-proxy")
        OsIntegrationType.MacOs -> osIntegration.openUrl("x-apple.systempreferences:com.apple.preference.network?Proxies")
        OsIntegrationType.Linux -> Unit
    }
}
