/*
 * Clears the application's download cache through a suspend call, setting the shared boolean state
 * to true before the clear and back to false after it returns, so composables observing it can
 * show progress.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import kotlinx.coroutines.CoroutineScope

internal class ClearDownloadCacheAction(public val diskUsage: ApplicationDiskUsage, public val
        removingState: MutableState<Boolean>) {
    public suspend operator fun invoke(scope: CoroutineScope): Unit {
        removingState.value = true
        diskUsage.clearDownloadCache()
        removingState.value = false
    }
}
