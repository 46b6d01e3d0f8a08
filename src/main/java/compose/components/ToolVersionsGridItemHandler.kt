/*
 * A function object that takes a remote feed item and a UI generator and ignores both.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

private object ToolVersionsGridItemHandler: (RemoteFeedItem, UIGenerator) -> Unit {
    override fun invoke(item: RemoteFeedItem, generator: UIGenerator) {
        // Intentionally does nothing.
    }
}
