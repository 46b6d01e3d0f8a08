package compose.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

internal object ToolsListKtInstalledToolMenu21 : Function1<FusFieldDescriptions.UIPopupEvent, Unit> {
    override fun invoke(uiPopupEvent: FusFieldDescriptions.UIPopupEvent) {
        uiPopupEvent.setGenerator(FusEnums.UIGenerator.MOUSE)
        uiPopupEvent.setManuallyInstalled(false)
        uiPopupEvent.setAction(FusEnums.UIAction.CLOSE)
    }
}
