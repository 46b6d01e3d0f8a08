/*
 * A singleton function object that fills a UIToolAction as a mouse-driven open event.
 */
package views

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

object ToolActionTracker : (UIToolAction) -> Unit {

    /**
     * Mutates the passed action in place, writing fixed tool and link type strings.
     */
    override fun invoke(action: UIToolAction) {
        action.action = UIAction.OPEN
        action.generator = UIGenerator.MOUSE
        action.tool = ""
        action.linkType = ""
    }
}
