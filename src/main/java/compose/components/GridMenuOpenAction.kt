/*
 * Fills a UIToolAction record describing a mouse-triggered open from the tool-versions list,
 * attaching the stored feed item in its application-manager model form.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

internal class GridMenuOpenAction(
    private val availableVersion: RemoteFeedItem
) : (UIToolAction) -> Unit {
    override fun invoke(uiAction: UIToolAction) {
        uiAction.action = UIAction.OPEN
        uiAction.generator = UIGenerator.MOUSE
        uiAction.source = UISource.TOOL_VERSIONS
        // The feed item is converted on each invocation rather than at construction.
        uiAction.withTool(ApplicationManagerModelRemoteFeedItem.fromFeedItem(availableVersion))
    }
}
