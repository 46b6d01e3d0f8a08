/*
 * Fills in a statistics record for a sign-up chosen from the service overview's sign-in dialog,
 * overwriting action, generator, source and service on the record it is applied to.
 */
package compose.views

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIServiceAction

internal class RegisterServiceAction(private val eventGenerator: UIGenerator) : Function1<UIServiceAction, Unit> {
    companion object {
        private val strings = decodeStrings("", 5, 76, 0x33, intArrayOf(84, 73, 127, 117, 98, 116, 51))
    }

    override fun invoke(action: UIServiceAction) {
        action.action = UIAction.REGISTER
        action.generator = eventGenerator
        action.source = UISource.SERVICE_OVERVIEW
        // Takes the first entry of the companion's table, whereas the login action takes its
        // second.
        action.service = strings[0]
    }
}
