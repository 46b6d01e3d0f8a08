/*
 * Cancels the delete confirmation for one application. It writes a debug log line ending with the
 * application's display name, then clears the confirmation state. It implements the one-argument
 * function type, and its UIGenerator argument is not read.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import kotlin.jvm.internal.Lambda
import org.tinylog.kotlin.Logger

@Suppress("EXPECTED_PRIVATE_DECLARATION")
internal class LeftoverDeleteCancelLambda(
  private val application: LeftoverIDEDirectoryInfo.Companion.Application,
  private val confirmDeleteState: MutableState<LeftoverIDEDirectoryInfo.Companion.Application?>
) : Lambda<Unit>(1), ((UIGenerator) -> Unit) {
  override fun invoke(it: UIGenerator) {
    Logger.debug(strings[0] + application.displayName)
    // Setting null is the only state change; the delete handler in LeftoverDeleteLambda ends the
    // same way.
    confirmDeleteState.value = null
  }

  private companion object {
    private val strings = arrayOf(
      "k X\u001C\u0006\u0002\r\u0010\u0019KF\u001F\u0005\u0019OG\bF\u0017\u0006\u0018\u0006G\u000C\u0015\nMJ\u0017\b\u0010\u0004\u0007\u000F\u0001F\u0019\r\u001F\u0006@A@"
    )
  }
}
