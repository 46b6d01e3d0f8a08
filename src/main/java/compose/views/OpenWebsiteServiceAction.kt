/*
 * Fills in a statistics record when a link on a service's overview is clicked, marking it as a
 * mouse-driven open of that service's fusId, tagged with the clicked link's type.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.ProductOverviewAdditionalLink
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIServiceAction

internal class OpenWebsiteServiceAction(
    private val service: Service<out ServiceInstance>,
    private val additionalLink: ProductOverviewAdditionalLink
) : Function1<UIServiceAction, Unit> {

    /**
     * Unlike the login and register actions, this leaves the record's source field untouched.
     */
    override fun invoke(action: UIServiceAction) {
        action.action = UIAction.OPEN
        action.generator = UIGenerator.MOUSE
        action.service = service.fusId
        action.linkType = additionalLink.type
    }
}
