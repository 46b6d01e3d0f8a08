/*
 * Fills in a settings usage event as a mouse-triggered open; openAccountSettings passes it to
 * logVararg.
 */
package views

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object AccountSettingsLog : (FusFieldDescriptions.UISettings) -> Unit {

    override operator fun invoke(it: FusFieldDescriptions.UISettings) {
        it.action = FusEnums.UIAction.OPEN
        it.generator = FusEnums.UIGenerator.MOUSE
    }
}
