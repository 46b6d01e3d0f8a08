package compose.components

import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance

import compose.navigation.Navigator

import navigation.Screen

/**
 * Navigation action to open the overview screen for a specific service.
 */
class NavigateToServiceOverview(
    private val navigator: Navigator,
    private val service: Service<out ServiceInstance>
) : () -> Unit {
    /**
     * Performs navigation to the service overview screen.
     */
    override fun invoke() {
        navigator.navigate(Screen.ServiceOverview(service.id))
    }
}
