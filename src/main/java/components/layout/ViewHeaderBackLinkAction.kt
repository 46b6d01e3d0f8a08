/*
 * Is the back link's click action: it navigates back and passes MOUSE as the generator of the
 * navigation.
 */
package components.layout

import com.jetbrains.toolbox.fus.FusEnums
import compose.navigation.Navigator

/** Goes back to the previous screen, from a click on the back link. */
class ViewHeaderBackLinkAction(private val navigator: Navigator) : () -> Unit {
    override fun invoke() {
        navigator.back(generator = FusEnums.UIGenerator.MOUSE)
    }
}
