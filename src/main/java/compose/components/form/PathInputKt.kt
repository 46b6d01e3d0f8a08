/*
 * Renders a path text field whose edits stay local until the user confirms them. While the edited
 * text matches `path`, ignoring trailing separators, the description offers a link that runs
 * FilePickerAction against the same local state. Once the text differs, two buttons appear
 * instead: one passes the edited text to onValueChange, and the other restores `path`. The caller
 * only sees changes through onValueChange.
 */
package compose.components.form

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import jewel.Button
import jewel.Input
import jewel.unit

@Composable
public fun PathInput(
    path: String,
    onValueChange: (String) -> Unit,
    filePickerLabel: String = "",
    inputModifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    description: String? = null,
    isErrorValue: Boolean = false,
) {
    val i18n = LocalI18n.current
    // Keyed on `path`, so a new value from the caller throws away local edits. The cursor starts
    // at the end; for "C:\x" it sits at offset 4.
    val pathState = remember(path) { mutableStateOf(TextFieldValue(path, TextRange(path.length))) }
    Field(
        input = {
            Input(
                value = pathState.value,
                modifier = inputModifier.fillMaxWidth(),
                onValueChange = { pathState.value = it },
                enabled = enabled,
                readOnly = readOnly,
                label = label,
                placeholder = placeholder,
                isError = isErrorValue,
            )
        },
        description = {
            description?.let { DescriptionEntry(text = description) }
            // Unchanged path: offer the file picker, otherwise offer the two action buttons.
            if (getClearedPath(path) == getClearedPath(pathState.value.text)) {
                DescriptionEntry {
                    val window = LocalApplicationWindow.current
                    LinkButton(
                        text = filePickerLabel,
                        onClick = { window.preventWindowFocusLoss(FilePickerAction(window, path, pathState)) },
                    )
                }
            } else {
                DescriptionEntry {
                    // Confirms the raw edited text, trailing separators included.
                    Button(
                        text = i18n.tr(""),
                        onClick = { onValueChange(pathState.value.text) },
                        isIconButton = true,
                    )
                    Spacer(modifier = Modifier.width(1.unit))
                    // Resets only the text to `path`; the current selection range is kept by copy.
                    Button(
                        text = i18n.tr(""),
                        onClick = { pathState.value = pathState.value.copy(text = path) },
                    )
                }
            }
        },
    )
}

/**
 * Strips every trailing slash and backslash, so "C:\dir\\" and "C:\dir" count as the same path
 * when the buttons are chosen.
 */
private fun getClearedPath(path: String): String {
    return path.trimEnd('/', '\\')
}
