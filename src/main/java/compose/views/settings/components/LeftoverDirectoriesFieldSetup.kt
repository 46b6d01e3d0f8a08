/*
 * Fills the fields of a leftover-directories UI usage event, marking it as an open action made
 * with the mouse.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object LeftoverDirectoriesFieldSetup : Function1<FusFieldDescriptions.UILeftoverDirectories, Unit> {
    override operator fun invoke(field: FusFieldDescriptions.UILeftoverDirectories) {
        // These values are fixed, so every event set up here reports the same action and input
        // source.
        field.action = FusEnums.UIAction.OPEN
        field.generator = FusEnums.UIGenerator.MOUSE
    }
}
