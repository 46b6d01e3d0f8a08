/*
 * Opens an installed tool's location by passing the entry's full path to the OS integration
 * manager.
 */
package compose.components

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal suspend fun openInstalledToolFolder(
    osIntegration: OSIntegrationManager,
    entry: ApplicationManagerModelLocalEntryModel,
) {
    osIntegration.openPath(entry.fullPath)
}
