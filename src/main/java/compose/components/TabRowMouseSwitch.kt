/*
 * Click action that reports its fixed tab index as the selection, tagged MOUSE.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

internal class TabRowMouseSwitch(
    private val onSwitch: (Int, UIGenerator?) -> Unit,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        onSwitch(index, UIGenerator.MOUSE)
    }
}
