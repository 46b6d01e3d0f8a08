/*
 * Provides the one-line text input used across the window, in two layers. The String overload
 * keeps its own TextFieldValue so the caret and selection survive recomposition. It syncs that
 * value when the caller's text changes, and passes edits on either at once or through a delayed
 * job when LocalOnInputEventDelay is set. The TextFieldValue overload draws the field: a label
 * above, a bordered box with a fading placeholder, and an optional clear button. Callers that own
 * the selection themselves, such as SpinBox, use that overload directly.
 */
package jewel

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.BORDER_COLOR
import unnamed.INPUT_PLACEHOLDER_COLOR

/** How long an [Input] waits after the last keystroke before it hands the text on; 0 hands on every keystroke. */
val LocalOnInputEventDelay = compositionLocalOf { 0L }

/**
 * A one-line text input. [onValueChange] gets the text, after [LocalOnInputEventDelay] of quiet when that is set.
 * [onClear], when given, adds a button that empties the input.
 */
@Composable
fun Input(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    onClear: (() -> Unit)? = null,
    animationDuration: Long = 150L,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // Remembered once and not keyed on value, so the selection persists. Changes coming from
    // outside arrive only through the effect below.
    var fieldValue by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // Runs when value changes and replaces the field only if the text differs. Take the text "abc"
    // with the caret at 1: if the caller echoes "abc" back, the caret stays put; if it passes
    // "abcd", the caret moves to 4.
    LaunchedEffect(value) { if (fieldValue.text != value) fieldValue = TextFieldValue(value, TextRange(value.length)) }
    val delayMillis = LocalOnInputEventDelay.current
    // A delayed job calls the latest onValueChange, even if the caller passed a new lambda after
    // the job started.
    val fire by rememberUpdatedState(onValueChange)
    val scope = rememberCoroutineScope()
    // Holds the single pending delayed hand-off. Each text change cancels it before starting the
    // next one.
    var pending by remember { mutableStateOf<Job?>(null) }
    Input(
        fieldValue,
        { changed ->
            val textChanged = changed.text != fieldValue.text
            // textChanged was computed before this assignment. Computed after it, it would compare
            // the new text with itself and always be false.
            fieldValue = changed
            // Only text changes are handed on. Caret or selection moves update fieldValue and
            // nothing else.
            if (textChanged) {
                pending?.cancel()
                if (delayMillis > 0) {
                    pending = scope.launch {
                        // The callback ignores its first argument and hands its second to the
                        // current onValueChange.
                        inputDelayedFireEvent(delayMillis, { _, new -> fire(new) }, value, changed)
                    }
                } else {
                    // With the default delay of 0, every text change reaches the caller at once,
                    // inside this callback.
                    fire(changed.text)
                }
            }
        },
        modifier, enabled, readOnly, label, placeholder, isError, onClear, animationDuration, visualTransformation
    )
}

/** A one-line text input on a [TextFieldValue], with its selection. */
@Composable
fun Input(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    onClear: (() -> Unit)? = null,
    animationDuration: Long = 150L,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // Text and cursor both take the current content colour, so they follow the surface the input
    // sits on.
    val textStyle = MaterialTheme.typography.body2.copy(color = LocalContentColor.current)
    // isError changes only the border colour.
    val borderColor = if (isError) MaterialTheme.colors.error else BORDER_COLOR.current
    val placeholderColor = rememberUpdatedState(INPUT_PLACEHOLDER_COLOR.current)
    Column(modifier) {
        // The label sits above the bordered box, outside the border.
        if (label != null) Label(label, Modifier.padding(bottom = 0.5.unit))
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            enabled = enabled,
            readOnly = readOnly,
            singleLine = true,
            textStyle = textStyle,
            cursorBrush = SolidColor(LocalContentColor.current),
            visualTransformation = visualTransformation,
            modifier = Modifier.fillMaxWidth(),
            decorationBox = { innerTextField ->
                Row(
                    Modifier.border(1.unit / 8, borderColor, RoundedCornerShape(0.5.unit))
                        .padding(horizontal = 1.unit, vertical = 0.75.unit),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The placeholder and the text share one box, so the placeholder shows beneath
                    // the text. The weight leaves room for the clear button.
                    Box(Modifier.weight(1f)) {
                        if (placeholder != null) {
                            // Fades in while the text is empty and out once it has any, over
                            // animationDuration milliseconds.
                            androidx.compose.animation.AnimatedVisibility(
                                value.text.isEmpty(),
                                enter = fadeIn(tween(animationDuration.toInt())),
                                exit = fadeOut(tween(animationDuration.toInt()))
                            ) {
                                InputPlaceholderContent(placeholder, placeholderColor, textStyle)
                            }
                        }
                        innerTextField()
                    }
                    // Shown only while there is text, as a 16 dp icon in a 20 dp button. It calls
                    // onClear, and the text changes only when the caller passes a new value.
                    if (onClear != null && value.text.isNotEmpty()) {
                        IconButton(Icons.Filled.Close, 2.unit, 2.5.unit, "Clear", onClear)
                    }
                }
            }
        )
    }
}
