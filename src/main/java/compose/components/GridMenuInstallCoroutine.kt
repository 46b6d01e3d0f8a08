/*
 * A suspending function object that installs the build named by a stored remote feed item, reading
 * its application type and build when invoked.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.CoroutineScope

internal class GridMenuInstallCoroutine(
    private val applicationManager: ApplicationManager,
    private val availableVersion: RemoteFeedItem
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        applicationManager.installApplication(availableVersion.applicationType, availableVersion.build)
    }
}
