/*
 * Suspends for the given delay, then passes the earlier value and the field's current text to the
 * callback; if the coroutine is cancelled during the delay, the callback is skipped.
 */
package jewel

import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.delay

internal suspend fun inputDelayedFireEvent(
    onInputEventDelay : Long,
    fireOnInputEvent: (previousValue : String, newValue : String) -> Unit,
    value: String,
    fieldValue: TextFieldValue,
) {
    delay(onInputEventDelay)
    fireOnInputEvent(value, fieldValue.text)
}
