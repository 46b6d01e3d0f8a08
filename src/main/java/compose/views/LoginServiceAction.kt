/*
 * Fills in a statistics record for a login started from the service overview; as a function over
 * UIServiceAction it overwrites the action, generator, source and service fields of whatever
 * record it is applied to.
 */
package compose.views

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIServiceAction

/**
 * The generator is supplied by the sign-in dialog's onLogin callback in ServiceOverview.
 */
internal class LoginServiceAction(private val eventGenerator: UIGenerator) : Function1<UIServiceAction, Unit> {
    companion object {
        private val strings = decodeStrings("", 15, 58, 0x52, intArrayOf(3, 110, 93, 100, 122, 42, 82))
    }

    override fun invoke(action: UIServiceAction) {
        action.action = UIAction.LOGIN
        action.generator = eventGenerator
        action.source = UISource.SERVICE_OVERVIEW
        action.service = strings[1]
    }
}
