/*
 * A suspending function object that installs one application build, using an application type and
 * build string fixed at construction.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import kotlinx.coroutines.CoroutineScope

internal class GridItemInstallCoroutine(
    private val applicationManager: ApplicationManager,
    private val applicationType: String,
    private val availableBuild: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument plays no part.
        applicationManager.installApplication(applicationType, availableBuild)
    }
}
