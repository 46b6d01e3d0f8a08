/*
 * Fills the usage-statistics fields for a leftover-directories event, marking it as a
 * mouse-triggered delete of all entries, whatever input actually started it.
 */
package compose.views

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UILeftoverDirectories
import kotlin.jvm.internal.Lambda

@Suppress("EXPECTED_PRIVATE_DECLARATION")
internal object LeftoverDirectoriesFieldsLambda : Lambda<Unit>(1),
  ((UILeftoverDirectories) -> Unit) {
  override fun invoke(it: UILeftoverDirectories) {
    it.action = UIAction.DELETE
    it.generator = UIGenerator.MOUSE
    it.all = true
  }
}
