/*
 * Pointer-move handler for the troubleshooting text. On every move it sets three pieces of shared
 * state to match whether the pointer is over the copy button: link colour, cursor and the
 * copy-enabled flag. The exit handler also writes the cursor state, and the copy click handler
 * checks the hit region in the same way against the same layout state.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

class TroubleshootingCardPointerMove(
	private val troubleshootText: AnnotatedString,
	private val linkHoverColor: Color,
	private val linkColor: Color,
	private val layoutResultState: MutableState<TextLayoutResult>,
	private val colorState: MutableState<Color>,
	private val cursorState: MutableState<PointerIcon>,
	private val copyButtonEnabledState: MutableState<Boolean>,
): (Offset) -> Boolean {

	override fun invoke(offset: Offset): Boolean {
		// The hover and non-hover branches always write all three states, so none can keep a stale
		// value from an earlier move.
		if (copyButtonHovered(layoutResultState.value, troubleshootText, offset)) {
			colorState.value = linkHoverColor
			cursorState.value = PointerIconDefaults.Hand
			copyButtonEnabledState.value = true
		} else {
			colorState.value = linkColor
			cursorState.value = PointerIconDefaults.Default
			copyButtonEnabledState.value = false
		}

		// Returns false on both branches.
		return false
	}
}
