/*
 * Deletes one application's leftover folders after the user confirms. It first records a DELETE
 * action in the usage statistics with the generator, tool type and version. It then logs the
 * folders' absolute paths and launches their removal in the disk-usage manager's coroutine scope.
 * Last, it clears the confirmation state.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

internal class LeftoverDeleteLambda(
    private val statisticsManager: StatisticsManager,
    private val infos: List<LeftoverIDEDirectoryInfo>,
    private val diskUsageManager: ApplicationDiskUsage,
    private val application: LeftoverIDEDirectoryInfo.Companion.Application,
    private val confirmDeleteState: MutableState<LeftoverIDEDirectoryInfo.Companion.Application?>
) : (FusEnums.UIGenerator) -> Unit {

    override fun invoke(uiGenerator: FusEnums.UIGenerator) {
        statisticsManager.logger.logVararg(Fus.Counters.UI.leftoverIDEDirectories) {
            action = FusEnums.UIAction.DELETE
            generator = uiGenerator
            tool = application.applicationType
            version = application.version
        }
        // The paths are joined with an empty separator, so they run together in the log line.
        val paths = infos.joinToString("") { it.directory.absolutePath }
        Logger.info("" + paths)
        // launch returns at once, so the confirmation state is cleared before
        // removeLeftoverIDEDirs has finished.
        diskUsageManager.launch {
            diskUsageManager.removeLeftoverIDEDirs(infos)
        }
        confirmDeleteState.value = null
    }
}
