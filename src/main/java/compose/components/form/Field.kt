/*
 * Lays out one form field as a full-width column: an optional label, a control row holding the
 * input between optional leading and trailing actions, then an optional description. The string
 * overload wraps its texts in LabelEntry and DescriptionEntry and delegates to the slot overload.
 * The slot overload turns the vertical paddings into column padding and resolves the horizontal
 * ones once, passing them down to each part. A hover flag set by pointer enter/exit fades the
 * leading action in and out. The formField modifier highlights the field whose id matches
 * LocalHighlightedFormField.
 */
package compose.components.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp

import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.decorations.highlight
import compose.components.decorations.land

import jewel.Label
import jewel.unit

import unnamed.APP_HORIZONTAL_PADDING

/**
 * The vertical part becomes the field column's top and bottom padding; the horizontal part becomes
 * each inner part's start and end padding.
 */
val DefaultFieldPaddings = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit)
val ENTRY_VERTICAL_PADDING = 0.75.unit

@Composable
fun Field(
    description: String,
    modifier: Modifier = Modifier,
    paddings: PaddingValues = DefaultFieldPaddings,
    label: String? = null,
    leadingAction: @Composable (() -> Unit)? = null,
    trailingAction: @Composable (() -> Unit)? = null,
    input: @Composable RowScope.() -> Unit,
) {
    // A null label yields no label row, but the description is always passed, so even an empty
    // string produces a DescriptionEntry with its top spacing.
    Field(
        modifier = modifier,
        paddings = paddings,
        label = if (label != null) ({ LabelEntry { Label(label) } }) else null,
        leadingAction = leadingAction,
        trailingAction = trailingAction,
        description = ({ DescriptionEntry(description) }),
        input = input,
    )
}

@Composable
fun Field(
    modifier: Modifier = Modifier,
    paddings: PaddingValues = DefaultFieldPaddings,
    label: @Composable (() -> Unit)? = null,
    leadingAction: @Composable (() -> Unit)? = null,
    trailingAction: @Composable (() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
    input: @Composable RowScope.() -> Unit,
) {
    // The pointer filter is only attached when a leading action exists, so without one this stays
    // false.
    var controlHover by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.padding(
            top = paddings.calculateTopPadding(), bottom = paddings.calculateBottomPadding()
        ).fillMaxWidth().let {
            if (leadingAction == null) it
            // the leading action is only visible while the pointer is over the field
            else it.pointerMoveFilter(
                onExit = {
                    controlHover = false
                    true
                },
                onEnter = {
                    controlHover = true
                    true
                }
            )
        }
    ) {
        // Resolved against the current layout direction so start and end follow it; the label and
        // control reuse both values, while the description reuses only the start value.
        val startPadding = paddings.calculateStartPadding(LocalLayoutDirection.current)
        val endPadding = paddings.calculateEndPadding(LocalLayoutDirection.current)

        label?.also {
            FieldLabel(paddings = PaddingValues(start = startPadding, end = endPadding), content = label)
        }
        FieldControl(
            paddings = PaddingValues(start = startPadding, end = endPadding),
            leadingActionVisible = controlHover,
            leadingAction = leadingAction,
            trailingAction = trailingAction,
            input = input
        )
        // The description takes a fixed 8.unit end padding instead of the field's end padding.
        description?.also {
            FieldDescription(
                paddings = PaddingValues(start = startPadding, end = 8.unit),
                description = description
            )
        }
    }
}

@Composable
private fun FieldLabel(
    paddings: PaddingValues,
    content: @Composable () -> Unit,
) {
    Column(modifier = Modifier.padding(paddings)) {
        content()
    }
}

/**
 * Text-only variant that applies the same bottom spacing as the String Field overload's label.
 */
@Composable
private fun FieldLabel(
    label: String,
    paddings: PaddingValues,
) {
    Column(modifier = Modifier.padding(paddings)) {
        LabelEntry { Label(label) }
    }
}

@Composable
private fun FieldControl(
    paddings: PaddingValues,
    leadingActionVisible: Boolean,
    leadingAction: @Composable (() -> Unit)? = null,
    trailingAction: @Composable (() -> Unit)? = null,
    input: @Composable RowScope.() -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        val startPadding = paddings.calculateStartPadding(LocalLayoutDirection.current)
        val endPadding = paddings.calculateEndPadding(LocalLayoutDirection.current)
        // The leading action sits in a centred slot exactly as wide as the start padding, i.e. in
        // the gutter; with a 16dp start padding the slot is 16dp wide and the input gets 0 start
        // padding.
        if (leadingAction != null) {
            Row(modifier = Modifier.width(startPadding), horizontalArrangement = Arrangement.Center) {
                FadeInOut(leadingActionVisible) { leadingAction() }
            }
        }
        // weight(1f, fill = false) caps the input at the remaining width without stretching it, so
        // a trailing action stays directly after the input. When a trailing action exists, the
        // input ends with a 3.unit gap and the field's end padding moves onto the trailing row.
        Row(
            modifier = Modifier.weight(1f, fill = false).padding(
                start = if (leadingAction == null) startPadding else 0.unit,
                end = if (trailingAction == null) endPadding else 3.unit
            )
        ) {
            input()
        }
        if (trailingAction != null) {
            Row(modifier = Modifier.padding(end = endPadding)) {
                trailingAction()
            }
        }
    }
}

@Composable
private fun FieldDescription(
    paddings: PaddingValues,
    description: @Composable ColumnScope.() -> Unit
) {
    Column(modifier = Modifier.padding(paddings)) {
        description()
    }
}

/**
 * With the default zero paddings this is a plain Row.
 */
@Composable
private fun FieldEntry(
    paddings: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
    content: @Composable RowScope.() -> Unit,
) {
    Row(modifier = Modifier.padding(paddings)) {
        content()
    }
}

@Composable
fun LabelEntry(content: @Composable RowScope.() -> Unit) {
    FieldEntry(paddings = PaddingValues(bottom = ENTRY_VERTICAL_PADDING), content = content)
}

@Composable
fun DescriptionEntry(
    paddings: PaddingValues = PaddingValues(top = ENTRY_VERTICAL_PADDING),
    content: @Composable RowScope.() -> Unit,
) {
    FieldEntry(paddings = paddings, content = content)
}

@Composable
fun DescriptionEntry(text: String, paddings: PaddingValues = PaddingValues(top = ENTRY_VERTICAL_PADDING)) {
    DescriptionEntry(paddings = paddings) {
        SecondaryText(text)
    }
}

/**
 * composed gives every use its own remembered state. isHighlighted keeps the enabled value seen at
 * first composition, so the highlight persists after enabled is cleared below.
 */
fun Modifier.formField(id: FormFields): Modifier = composed {
    val highlightedField = LocalHighlightedFormField.current
    var isHighlighted by remember { mutableStateOf(highlightedField.enabled) }
    if (highlightedField.id == id) {
        // Clearing enabled makes the highlight one-shot: a matching field first composed after
        // this remembers false and is not highlighted.
        highlightedField.enabled = false
        this.land(isHighlighted).highlight(isHighlighted)
    } else this
}

/**
 * Without a provider, readers get a fresh default HighlightedFormField.
 */
val LocalHighlightedFormField: ProvidableCompositionLocal<HighlightedFormField> =
    compositionLocalOf { HighlightedFormField() }
