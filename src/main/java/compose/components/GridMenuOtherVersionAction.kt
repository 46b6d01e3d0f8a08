/*
 * Fills a UIToolAction record for installing one more instance of a tool chosen by mouse from the
 * other-versions list.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

internal class GridMenuOtherVersionAction(
    private val item: ApplicationManagerModelRemoteFeedItem
) : (UIToolAction) -> Unit {
    override fun invoke(uiAction: UIToolAction) {
        uiAction.action = UIAction.INSTALL_ONE_MORE_INSTANCE
        uiAction.generator = UIGenerator.MOUSE
        // Fields are copied directly here, whereas GridMenuOpenAction attaches a converted item
        // via withTool.
        uiAction.tool = item.applicationType
        uiAction.build = item.build
        uiAction.source = UISource.OTHER_VERSIONS
    }
}
