/*
 * Fills a UIToolAction record as a mouse-generated OPEN from the tool tab, for the remote feed
 * item given at construction; it can be passed wherever a (UIToolAction) -> Unit function is
 * expected.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

internal class OpenToolTabAction(
    private val toolVersion: ApplicationManagerModelRemoteFeedItem
) : (UIToolAction) -> Unit {

    override fun invoke(action: UIToolAction) {
        action.action = UIAction.OPEN
        action.generator = UIGenerator.MOUSE
        action.source = UISource.TOOL_TAB
        // Attaches the feed item captured by the constructor, so each instance always reports the
        // same tool.
        action.withTool(toolVersion)
    }

}
