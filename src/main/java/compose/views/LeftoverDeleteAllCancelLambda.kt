/*
 * Handles the cancel choice of the delete-all confirmation for leftover IDE directories: it writes
 * a debug log entry and resets the shared confirmation flag, deleting nothing.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import kotlin.jvm.internal.Lambda
import org.tinylog.kotlin.Logger

@Suppress("EXPECTED_PRIVATE_DECLARATION")
internal class LeftoverDeleteAllCancelLambda(
  private val confirmDeleteAllState: MutableState<Boolean>
) : Lambda<Unit>(1), ((UIGenerator) -> Unit) {
  override fun invoke(it: UIGenerator) {
    Logger.debug(strings[0])
    // Writing the MutableState makes composables that read the flag recompose; the UIGenerator
    // argument is ignored.
    confirmDeleteAllState.value = false
  }

  private companion object {
    private val strings = arrayOf("m\u001E\u000B\u001B\u000E\u0002\u0011\u0016\u000E\u0007A\u001A\u000E\r\u0003%Q\u0003\u0016\b\u0010\u000E\u0005\u0019\u000E9\t")
  }
}
