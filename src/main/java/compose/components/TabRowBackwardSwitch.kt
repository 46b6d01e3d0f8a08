/*
 * Keyboard action that reports the index from getNextIndex, called with true, as the new
 * selection, tagged KEYBOARD.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

internal class TabRowBackwardSwitch(
    private val onSwitch: (Int, UIGenerator?) -> Unit,
    private val items: List<TabSwitchItem>,
    private val selectedTabIndex: Int
) : () -> Unit {

    override fun invoke() {
        onSwitch(getNextIndex(items, selectedTabIndex, true), UIGenerator.KEYBOARD)
    }
}
