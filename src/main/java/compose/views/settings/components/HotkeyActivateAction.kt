/*
 * A no-argument action that calls the given activate callback with true and UIGenerator.HOTKEY.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

internal class HotkeyActivateAction(
    private val activate: (Boolean, UIGenerator) -> Unit,
) : () -> Unit {
    override fun invoke() {
        activate(true, UIGenerator.HOTKEY)
    }
}
