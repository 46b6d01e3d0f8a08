/*
 * Fills a UI-settings statistics field to record that the configuration section was expanded. The
 * event is tagged with the generator given at construction, and the class serves as a function
 * value that sets up the field.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions

class ExpandConfigurationSection(
    private val generator: FusEnums.UIGenerator
) : (FusFieldDescriptions.UISettings) -> Unit {

    override fun invoke(initField: FusFieldDescriptions.UISettings) {
        initField.action = FusEnums.UIAction.EXPAND_SECTION
        initField.generator = generator
        initField.section = FusEnums.SelfSettingsSection.CONFIGURATION
    }
}
