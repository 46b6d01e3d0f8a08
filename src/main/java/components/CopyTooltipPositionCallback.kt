/*
 * Writes the element's top-left position in window coordinates into shared popup-position state
 * each time layout coordinates are delivered.
 */
package components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow

internal class CopyTooltipPositionCallback(
    private val popupPosition: MutableState<Offset>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        popupPosition.value = coordinates.positionInWindow()
    }
}
