/*
 * Fills usage-statistics events through callbacks that only set fields on the event they receive.
 * OpenToolAction marks a UIToolAction as a mouse-driven open of the feed item's tool.
 * LaunchToolAction marks a UITabAction as a launch, using the generator and tool type given at
 * construction.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

class OpenToolAction(
  private val feedItem: ApplicationManagerModelRemoteFeedItem,
) :
  (UIToolAction) -> Unit {
  override fun invoke(action: UIToolAction) {
    action.action = UIAction.OPEN
    action.generator = UIGenerator.MOUSE
    action.tool = feedItem.applicationType
  }
}

/** Fills the event of a tool launched from the Tools tab. */
internal class LaunchToolAction(
    private val eventGenerator: FusEnums.UIGenerator,
    private val eventType: FusEnums.ToolType
) : Function1<FusFieldDescriptions.UITabAction, Unit> {
    override fun invoke(event: FusFieldDescriptions.UITabAction) {
        // Unqualified names here resolve to the event's properties, not to the constructor fields.
        with(event) {
            action = FusEnums.UIAction.LAUNCH
            generator = eventGenerator
            type = eventType
        }
    }
}
