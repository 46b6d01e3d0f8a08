/*
 * Passes a fixed URL literal to the OS integration manager's openUrl.
 */
package views

import com.jetbrains.toolbox.OSIntegrationManager

suspend fun openUrl(
    osIntegration: OSIntegrationManager
) {
    osIntegration.openUrl("")
}
