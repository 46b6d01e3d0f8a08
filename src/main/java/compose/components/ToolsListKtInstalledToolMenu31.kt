/*
 * Fills a popup usage event as a mouse-generated open with manuallyInstalled false;
 * ToolsListKtInstalledToolMenu3 hands it to the statistics logger.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object ToolsListKtInstalledToolMenu31 : Function1<FusFieldDescriptions.UIPopupEvent, Unit> {
    override fun invoke(uiPopupEvent: FusFieldDescriptions.UIPopupEvent) {
        uiPopupEvent.generator = FusEnums.UIGenerator.MOUSE
        uiPopupEvent.manuallyInstalled = false
        uiPopupEvent.action = FusEnums.UIAction.OPEN
    }
}
