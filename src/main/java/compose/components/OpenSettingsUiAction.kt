/*
 * A stateless singleton that marks a UISettings record as an OPEN action generated by the MOUSE,
 * usable wherever a (UISettings) -> Unit function is expected.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UISettings

internal object OpenSettingsUiAction : (UISettings) -> Unit {

    override fun invoke(settings: UISettings) {
        settings.action = UIAction.OPEN
        settings.generator = UIGenerator.MOUSE
    }

}
