/*
 * Forwards a clicked link to the OS integration manager to open; with no manager, clicks do
 * nothing.
 */
package compose.components

import com.jetbrains.toolbox.OSIntegrationManager

/** Opens a link of a team-service instance's projects text in the browser. */
internal class ProjectsListSpaceLinkHandler(
    private val osIntegrationManager: OSIntegrationManager?
) : (String) -> Unit {

    override fun invoke(url: String) {
        osIntegrationManager?.openUrl(url)
    }
}
