/*
 * Marks a passed tab action record as a search attempt with a fixed keyboard generator; as a
 * singleton, it holds no state.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UITabAction

object LogSearchAttemptTabAction : Function1<UITabAction, Unit> {
    override fun invoke(tabAction: UITabAction) {
        tabAction.action = UIAction.SEARCH
        tabAction.generator = UIGenerator.KEYBOARD
    }
}
