package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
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
