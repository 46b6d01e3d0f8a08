/*
 * Pointer-exit handler for the troubleshooting text. It puts the cursor state back to the default
 * pointer and always returns false.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerIconDefaults

class TroubleshootingCardPointerExit(
	private val cursorState: MutableState<PointerIcon>
) : () -> Boolean {
	override fun invoke(): Boolean {
		cursorState.value = PointerIconDefaults.Default
		return false
	}
}
