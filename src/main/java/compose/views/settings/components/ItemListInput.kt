/*
 * Offers an editable list of strings. The typed text and the error message live in local
 * remembered state, while the list belongs to the caller, who changes it through addItem and
 * removeItem. Typing clears the error. Enter runs the caller's validation and adds the trimmed
 * text only when validation returns null. Escape or the clear button empties the input.
 * notBlankValueValidation and clearButton build parts of ItemInput.Options from translated
 * messages.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import compose.components.decorations.SecondaryText
import compose.components.decorations.keyboardActions
import compose.components.form.DescriptionEntry
import compose.components.form.Field
import compose.components.form.LabelEntry

import jewel.IconButton
import jewel.Input
import jewel.Label
import jewel.icons.Icon
import jewel.icons.icon.clear
import jewel.unit

import org.xnap.commons.i18n.I18n

/** How the input of an [ItemListInput] handles its keys: Enter adds what is typed, Escape empties it. */
object ItemInput {
    /**
     * The input of a list: its [label], the [validation] of what is typed (the message to show, or null when it may be
     * added) and the description of the [clearButton] that empties it.
     */
    data class Options(
        val label: String,
        val validation: (String) -> String?,
        val clearButton: String,
    )
}

/** Refuses a blank value of the field [name]. */
fun notBlankValueValidation(name: String, i18n: I18n): (String) -> String? =
    { if (it.isBlank()) i18n.tr("{0} must not be empty", name) else null }

/** The description of the button that empties the field [name]. */
fun clearButton(name: String, i18n: I18n): String = i18n.tr("Clear {0}", name)

/**
 * A list of [values] under its [title], each with a button that removes it ([removeItem]), and an input labelled
 * [placeholder] whose text [addItem] adds when Enter is pressed and [inputOptions] lets it.
 */
@Composable
fun ItemListInput(
    title: String,
    placeholder: String,
    inputOptions: ItemInput.Options,
    values: List<String>,
    addItem: (String) -> Unit,
    removeItem: (String) -> Unit,
) {
    // Kept local, so the typed text and the error survive recomposition but reset when the
    // composable leaves the composition.
    var typed by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    Field(
        label = { LabelEntry { Label(title) } },
        description = {
            error?.let { DescriptionEntry(it) }
            for (value in values) {
                // One row per value. Remove passes the string itself, so with duplicate values the
                // caller's removeItem decides which copy goes.
                DescriptionEntry {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SecondaryText(value, Modifier.weight(1f))
                        IconButton(Icon.clear, 1.5.unit, 2.5.unit, inputOptions.clearButton, { removeItem(value) })
                    }
                }
            }
        },
    ) {
        // Any edit clears the error, so the input leaves its error look on the next keystroke.
        Input(
            typed,
            onValueChange = {
                typed = it
                error = null
            },
            modifier = Modifier.weight(1f).keyboardActions(
                onEnter = {
                    error = inputOptions.validation(typed)
                    if (error == null) {
                        // Validation sees the untrimmed text but the trimmed text is added. With
                        // notBlankValueValidation, "  a " passes and is added as "a", while "   "
                        // is refused with the message.
                        addItem(typed.trim())
                        // The input is emptied only after a successful add. When validation fails,
                        // the text stays so it can be corrected.
                        typed = ""
                    }
                },
                onEscape = { typed = "" },
            ),
            placeholder = placeholder,
            isError = error != null,
            onClear = { typed = "" },
        )
    }
}
