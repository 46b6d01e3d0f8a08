/*
 * Passes any URL it is invoked with to the OS integration manager unchanged.
 */
package compose.components

import com.jetbrains.toolbox.OSIntegrationManager

internal class OpenUrlAction(private val osIntegrationManager: OSIntegrationManager) : (String) -> Unit {

    override fun invoke(url: String) {
        osIntegrationManager.openUrl(url)
    }
}
