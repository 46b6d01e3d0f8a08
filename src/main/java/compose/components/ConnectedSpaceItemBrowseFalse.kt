/*
 * Zero-argument adapter that always calls the wrapped browse callback with false.
 */
package compose.components

internal class ConnectedSpaceItemBrowseFalse(private val onBrowseProjectsRequest: (Boolean) -> Unit): () -> Unit {
    override fun invoke() {
        onBrowseProjectsRequest(false)
    }
}
