package compose.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

private class OpenToolAction(
    private val eventGenerator: FusEnums.UIGenerator,
    private val eventType: FusEnums.ToolType
) : Function1<FusFieldDescriptions.UITabAction, Unit> {
    override fun invoke(it: FusFieldDescriptions.UITabAction) {
        with(it) {
            action = FusEnums.UIAction.LAUNCH
            generator = eventGenerator
            type = eventType
        }
    }
}
