/*
 * Marks a passed tab action record as a search activation and tags it with whichever generator
 * this instance was built with.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UITabAction

class ActivateSearchTabAction(private val origin: UIGenerator) : Function1<UITabAction, Unit> {
    override fun invoke(tabAction: UITabAction) {
        tabAction.action = UIAction.SEARCH_ACTIVATION
        tabAction.generator = this.origin
    }
}
