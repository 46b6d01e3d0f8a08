package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.datamodel.ServiceInfo

/**
 * Composable component that displays the service name.
 */
class ServiceNameText(
    private val serviceInfo: ServiceInfo
) {

    /**
     * Renders the service name as text.
     *
     * @param scope
     *   the row scope this content is placed in.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(serviceInfo.name)
    }
}
