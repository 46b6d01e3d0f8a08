/*
 * Adds a preview key handler that sends key-down events of Enter (main or keypad) and Escape to
 * two callbacks.
 */
package compose.components.decorations

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/** Runs [onEnter] when Enter and [onEscape] when Escape is pressed inside this element. */
fun Modifier.keyboardActions(onEnter: () -> Unit, onEscape: () -> Unit): Modifier = onPreviewKeyEvent {
    // Only key-down counts, so each press fires once; returning false lets key-up events and other
    // keys go on to the usual handlers.
    if (it.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
    when (it.key) {
        Key.Enter, Key.NumPadEnter -> { onEnter(); true }
        Key.Escape -> { onEscape(); true }
        else -> false
    }
}
