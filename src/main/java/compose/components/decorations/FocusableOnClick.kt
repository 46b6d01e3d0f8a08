/*
 * Chains a focus requester, a focus target and a tap detector so that each tap requests focus for
 * this element.
 */
package compose.components.decorations

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.input.pointer.pointerInput

// Makes the element focusable and moves focus to it when it is tapped.
fun Modifier.focusableOnClick() = composed {
    // Remembered so that recomposition keeps the one requester that both the tap handler and the
    // focus modifier share.
    val focusRequester = remember { FocusRequester() }
    focusRequester(focusRequester)
        .focusTarget()
        .pointerInput(Unit) { detectTapGestures(onTap = { focusRequester.requestFocus() }) }
}
