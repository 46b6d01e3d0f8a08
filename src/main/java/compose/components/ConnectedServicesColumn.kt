/*
 * Renders the connected service instances as a column, choosing the item composable by each
 * instance's runtime type and giving it callbacks built from the constructor's managers, scope and
 * dialog states. Space instances look up project availability by domain and get the fuller set of
 * callbacks; Datalore instances get only run and disconnect callbacks. Instances of any other type
 * match no branch of the when and are not drawn. The connect dialog flag and the disconnect target
 * state are shared by every item that receives them.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.DataloreServiceInstance
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager

import jewel.unit

import kotlinx.coroutines.CoroutineScope

/**
 * UI column representing the list of connected service instances.
 *
 * The class holds state and action dependencies and renders the
 * column of connected service items using the provided
 * composables.
 */
class ConnectedServicesColumn(
    private val connectedServices: List<ServiceInstance>,
    private val spaceProjectsAvailabilityByInstanceDomain: Map<String, Boolean>,
    private val connectServiceDialogState: MutableState<Boolean>,
    private val localScope: CoroutineScope,
    private val statisticsManager: StatisticsManager,
    private val osIntegrationManager: OSIntegrationManager,
    private val disconnectServiceDialogState: MutableState<ServiceInstance?>,
    private val storageManager: StorageManager,
    private val onBrowseSpaceProjectsRequest: (String) -> Unit,
    private val storage: State<Storage>
) {

    /**
     * Compose content for the connected services column.
     *
     * Renders a vertically arranged column containing each connected
     * service instance mapped to its corresponding item composable,
     * followed by a small spacer.
     */
    @Composable
    operator fun invoke() {
        // Arrangement.Top and Alignment.Start stack the items from the top-left in list order.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The index only feeds suppressOnboarding and counts every instance, not only Space
            // ones: with a Datalore instance at index 0 and a Space instance at index 1, the Space
            // item gets suppressOnboarding = true.
            connectedServices.forEachIndexed { index, serviceInstance ->
                when (serviceInstance) {
                    is SpaceServiceInstance -> {
                        // A domain missing from the map falls back to false, so its projects count
                        // as unavailable.
                        val spaceProjectsAvailable = spaceProjectsAvailabilityByInstanceDomain[serviceInstance.domain] ?: false

                        // Every callback object except onAddAnotherInstanceRequest is built anew
                        // on each recomposition.
                        ConnectedSpaceItem(
                            instance = serviceInstance,
                            projectsAvailable = spaceProjectsAvailable,
                            principalLauncher = Launcher.Browser,
                            suppressOnboarding = index > 0,
                            onRunRequest = ServicesListLauncherHandler(
                                localScope,
                                statisticsManager,
                                osIntegrationManager,
                                serviceInstance
                            ),
                            onInstallAppRequest = ServicesListEmptyAction,
                            onAddAnotherInstanceRequest = remember(connectServiceDialogState) {
                                // Keyed on the state object, remember reuses this handler across
                                // recompositions until a different MutableState is passed in.
                                ServicesListShowDialog(connectServiceDialogState)
                            },
                            onDisconnectRequest = ServicesListDisconnectDialog(serviceInstance, disconnectServiceDialogState),
                            onBrowseProjectsRequest = ServicesListBrowseSpace(
                                osIntegrationManager,
                                serviceInstance,
                                storageManager,
                                onBrowseSpaceProjectsRequest,
                                storage
                            )
                        )
                    }
                    is DataloreServiceInstance -> {
                        // Datalore items use the OpenServiceLambda and DisconnectServiceLambda
                        // classes rather than the ServicesList handlers.
                        ConnectedDataloreItem(
                            instance = serviceInstance,
                            onRunRequest = OpenServiceLambda(
                                localScope,
                                statisticsManager,
                                osIntegrationManager,
                                serviceInstance
                            ),
                            onDisconnectRequest = DisconnectServiceLambda(serviceInstance, disconnectServiceDialogState)
                        )
                    }
                }
            }
            // The 4.5-unit spacer follows the last item and is still drawn when the list is empty.
            Spacer(Modifier.height(4.5.unit))
        }
    }
}
