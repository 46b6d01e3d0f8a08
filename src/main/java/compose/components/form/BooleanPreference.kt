/*
 * Renders a boolean setting as a toggle beside a clickable label, inside a Field with an optional
 * indented description. The String-description overload wraps its text in a DescriptionEntry and
 * hands off to the composable-description overload, which does the layout. Clicking the label
 * flips the value through the same onChange the toggle uses. When help content is given, a
 * context-help slot is drawn inline after the label text.
 */
package compose.components.form

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.sp

import compose.components.decorations.AlignableByBaseline

import jewel.Label
import jewel.NoIndication
import jewel.Toggle
import jewel.unit

/**
 * A call that passes a String description resolves here, because this overload's description is a
 * String with no default.
 */
@Composable
fun BooleanPreference(
    text: String,
    value: Boolean,
    onChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    paddings: PaddingValues = DefaultFieldPaddings,
    description: String,
) {
    BooleanPreference(
        text = text,
        value = value,
        onChange = onChange,
        modifier = modifier,
        paddings = paddings,
        description = {
            DescriptionEntry(text = description)
        },
    )
}

@Composable
fun BooleanPreference(
    text: String,
    value: Boolean,
    onChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    paddings: PaddingValues = DefaultFieldPaddings,
    helpDescription: String? = null,
    helpContent: (@Composable () -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) {
    // Remembered so the label's clickable keeps the same interaction state across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // Built once with no keys, so the placeholder size and the help lambda captured here stay
    // those of the first composition.
    val inlineContent = remember {
        // The same sp value is used for width and height, so the help slot is square.
        val size = contextHelpSize.sp
        mutableStateMapOf(
            "ContextHelp" to InlineTextContent(Placeholder(
                width = size,
                height = size,
                placeholderVerticalAlign = PlaceholderVerticalAlign.TextCenter
            )) {
                // With no helpContent the slot draws nothing, though the label only references the
                // slot when helpContent is set.
                helpContent?.let { content ->
                    ContextHelp(helpDescription ?: "") {
                        content()
                    }
                }
            }
        )
    }
    // The "ContextHelp" id must match the key of the inlineContent map, or the placeholder is not
    // filled.
    val labelText = buildAnnotatedString {
        append(text)
        // For text "Enabled", the label becomes "Enabled " followed by the help slot.
        if (helpContent != null) {
            append(" ")
            appendInlineContent("ContextHelp")
        }
    }
    Field(
        modifier = modifier,
        paddings = paddings,
        description = description?.let {
            {
                // A null description passes null to Field; otherwise the content sits in a column
                // indented by 4.unit.
                Column(
                    modifier = Modifier.padding(start = 4.unit),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Runs the caller's ColumnScope lambda with this Column as its receiver.
                    it(this)
                }
            }
        },
        input = {
            Row {
                // the toggle and the label share the label's first baseline
                AlignableByBaseline {
                    Toggle(
                        isOn = value,
                        onChange = onChange
                    )
                }
                Spacer(Modifier.width(1.unit))
                // Keyed on value, so the lambda always negates the current state: with value true,
                // a click calls onChange(false).
                val innerOnClick = remember(onChange, value) { { onChange(!value) } }
                // Label clicks show no indication and a hand cursor, and alignByBaseline lines the
                // label up with the toggle.
                Label(
                    text = labelText,
                    modifier = Modifier
                        .clickable(
                            interactionSource = interactionSource,
                            indication = NoIndication,
                            onClick = innerOnClick,
                        )
                        .pointerHoverIcon(PointerIconDefaults.Hand)
                        .alignByBaseline(),
                    inlineContent = inlineContent,
                )
            }
        }
    )
}
