/*
 * Fills a leftover-directories statistics event with a SHOW action and the MOUSE generator, as
 * passed to logVararg by LogAndOpenConfigDir.
 */
package compose.views

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object UILeftoverDirectoriesSetter : Function1<FusFieldDescriptions.UILeftoverDirectories, Unit> {
    override fun invoke(directories: FusFieldDescriptions.UILeftoverDirectories) {
        directories.action = FusEnums.UIAction.SHOW
        directories.generator = FusEnums.UIGenerator.MOUSE
    }
}
