/*
 * Fills a UI tab-action record for the services counter: it sets the action to LAUNCH and the
 * generator to the one given at construction.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal class ServicesListProjectsTabAction(private val generator: FusEnums.UIGenerator): (FusFieldDescriptions.UITabAction) -> Unit {

    override fun invoke(action: FusFieldDescriptions.UITabAction) {
        action.action = FusEnums.UIAction.LAUNCH
        action.generator = generator
    }
}
