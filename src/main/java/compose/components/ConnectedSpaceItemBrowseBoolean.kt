/*
 * Adapter that forwards its Boolean argument unchanged to the wrapped browse callback.
 */
package compose.components

internal class ConnectedSpaceItemBrowseBoolean(private val onBrowseProjectsRequest: (Boolean) -> Unit): (Boolean) -> Unit {
    override fun invoke(inBrowser: Boolean) {
        onBrowseProjectsRequest(inBrowser)
    }
}
