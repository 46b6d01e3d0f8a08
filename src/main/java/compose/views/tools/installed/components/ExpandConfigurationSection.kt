package compose.views.tools.installed.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

class ExpandConfigurationSection(
    private val generator: FusEnums.UIGenerator
) : (FusFieldDescriptions.UISettings) -> Unit {

    override fun invoke(initField: FusFieldDescriptions.UISettings) {
        initField.setAction(FusEnums.UIAction.EXPAND_SECTION)
        initField.setGenerator(generator)
        initField.setSection(FusEnums.SelfSettingsSection.CONFIGURATION)
    }
}
