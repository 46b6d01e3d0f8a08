/*
 * Carries out a confirmed delete-all of leftover IDE directories. It records a usage counter whose
 * fields LeftoverDirectoriesFieldsLambda fills, logs every directory's absolute path as joined by
 * LeftoverPathLambda, starts removal as a coroutine on the disk-usage manager, and then clears the
 * confirmation flag.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

@Suppress("EXPECTED_PRIVATE_DECLARATION")
internal class LeftoverDeleteAllLambda(
  private val statisticsManager: StatisticsManager,
  private val leftoverIDEDirectoryInfos: List<LeftoverIDEDirectoryInfo>,
  private val diskUsageManager: ApplicationDiskUsage,
  private val confirmDeleteAllState: MutableState<Boolean>
) : Lambda<Unit>(1), ((UIGenerator) -> Unit) {
  override fun invoke(it: UIGenerator) {
    // The counter is recorded whatever the list holds, so an empty list still counts as a
    // delete-all event.
    statisticsManager.logger.logVararg(
      Fus.Counters.UI.leftoverIDEDirectories, LeftoverDirectoriesFieldsLambda
    )
    Logger.info(strings[0] + leftoverIDEDirectoryInfos.joinToString(
      strings[1],
      transform = LeftoverPathLambda
    ))
    // launch returns without waiting, so the confirmation flag is cleared while removal may still
    // be running.
    diskUsageManager.launch {
      diskUsageManager.removeLeftoverIDEDirs(leftoverIDEDirectoryInfos)
    }
    confirmDeleteAllState.value = false
  }

  private companion object {
    private val strings = arrayOf(
      "r\u00053/_\u0013\u0007\u000F\u0006\u0019\u0010\u0004\b\u0002\u001E\u001C\u0003",
      " V\u0018"
    )
  }
}
