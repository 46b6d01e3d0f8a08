/*
 * Renders the list of available services, one large item per service. Each item reads the
 * service's current info, and that info supplies the icon, the name, the description and, through
 * the buttons row, the actions. Clicking an item opens that service's overview, and the shared
 * dialog state, scope and managers are passed down to the row of buttons.
 */
package compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.i18n.l10nMaybe
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.layout.CollapsibleColumnScope
import compose.components.layout.LargeItem
import compose.navigation.Navigator

import kotlinx.coroutines.CoroutineScope

import org.xnap.commons.i18n.I18n

internal class ServicesListItemsContent(
    private val availableServices: List<Service<ServiceInstance>>,
    private val navigator: Navigator,
    private val i18n: I18n,
    private val connectServiceDialogState: MutableState<Boolean>,
    private val statisticsManager: StatisticsManager,
    private val localScope: CoroutineScope,
    private val serviceManager: ServiceManager,
    private val osIntegrationManager: OSIntegrationManager
) {
    /**
     * It takes the collapsible column scope but does not use it; each item is emitted directly for
     * every entry in the list.
     */
    @Composable
    operator fun invoke(scope: CollapsibleColumnScope) {
        // The items follow the order of the list, and an empty list draws nothing.
        availableServices.forEach { service ->
            val info = service.info.collectAsState().value
            // The info is collected as state above, so a change to a service's info recomposes
            // only the parts of its item that read it.
            LargeItem(
                icon = { ServicesIconContent(info, i18n)(it) },
                onClick = NavigateToServiceOverview(navigator, service),
                title = { Row { ServiceNameText(info)(this) } },
                actions = { ServicesButtonsRowContent(
                    service,
                    i18n,
                    connectServiceDialogState,
                    statisticsManager,
                    localScope,
                    serviceManager,
                    osIntegrationManager
                )(this) },
                support = {
                    Text(info.description.l10nMaybe(info.descriptionTranslated))
                }
            )
        }
    }
}
