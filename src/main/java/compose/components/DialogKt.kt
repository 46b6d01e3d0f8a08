/*
 * Builds a fixed-width alert dialog on Compose Material and sends every user action to the
 * caller's callbacks, tagged with UIGenerator.KEYBOARD or UIGenerator.MOUSE so callers can tell
 * which input caused it. The string overload wraps its text in Text and passes it to the content
 * overload. The content overload lays out the buttons and an optional footer in a column, and
 * gives the title and body slots theme text styles. DialogShape supplies a rounded corner shape,
 * and DialogTestTags holds the tag strings that tests use to find the buttons.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.AlertDialog
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

import compose.components.decorations.keyboardActions

import jewel.Button
import jewel.dialogText
import jewel.dialogTitle
import jewel.unit

import unnamed.DIALOG_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR

/**
 * Convenience overload for plain-text bodies; it always passes enabled = true, so the primary
 * button can't be disabled through it.
 */
@Composable
fun Dialog(
    text: String,
    primaryButton: String,
    onPrimaryAction: (UIGenerator) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    dismissButton: String? = null,
    onDismissAction: (UIGenerator) -> Unit = {},
    footerContent: @Composable (RowScope.() -> Unit)? = null,
) {
    Dialog(
        primaryButton,
        onPrimaryAction,
        modifier,
        enabled = true,
        title,
        dismissButton,
        onDismissAction,
        footerContent
    ) {
        Text(text)
    }
}

@Composable
fun Dialog(
    primaryButton: String,
    onPrimaryAction: (UIGenerator) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    title: String? = null,
    dismissButton: String? = null,
    onDismissAction: (UIGenerator) -> Unit = {},
    footerContent: @Composable (RowScope.() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Dialogs use a fixed width
    val modifier = modifier.width(293.3333333333333.dp).keyboardActions(
        { onPrimaryAction(UIGenerator.KEYBOARD) },
        { onDismissAction(UIGenerator.KEYBOARD) }
    )

    // AlertDialog's own dismiss request, such as an outside click or back press, is reported as
    // MOUSE, whatever input caused it.
    AlertDialog(
        onDismissRequest = { onDismissAction(UIGenerator.MOUSE) },
        buttons = {
            Column(
                modifier = Modifier.padding(
                    start = 3.unit,
                    end = 3.unit,
                    bottom = 3.unit
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // enabled applies only to this button; the dismiss button has no enabled flag
                    // and stays clickable.
                    Button(
                        text = primaryButton,
                        onClick = { onPrimaryAction(UIGenerator.MOUSE) },
                        Modifier.testTag(DialogTestTags.primaryButton),
                        enabled = enabled,
                        primary = true,
                    )

                    // With no dismissButton label, only the primary button is drawn, but
                    // onDismissAction can still be reached through the keyboard handler and the
                    // dialog's dismiss request.
                    if (dismissButton != null) {
                        Spacer(Modifier.width(1.unit))
                        Button(
                            text = dismissButton,
                            onClick = { onDismissAction(UIGenerator.MOUSE) },
                            Modifier.testTag(DialogTestTags.secondaryButton),
                            secondary = true,
                        )
                    }
                }

                if (footerContent != null) {
                    // Spacer of 2.5 units, drawn only when a footer exists, that separates the
                    // footer from the button row.
                    Spacer(Modifier.height(2.5.unit))
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Footer text defaults to body2 unless the footer sets its own style.
                        CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.body2) {
                            footerContent()
                        }
                    }

                }

            }
        },
        title = title?.let {
            {
                // title?.let turns a null title into a null slot, so AlertDialog lays out no title
                // area at all.
                Text(
                    it, color = MaterialTheme.colors.onSurface,
                    style = MaterialTheme.typography.dialogTitle
                )
            }

        },
        text = {
            CompositionLocalProvider(
                LocalTextStyle provides MaterialTheme.typography.dialogText,
                LocalContentAlpha provides ContentAlpha.high
            ) {

                // Body content inherits the dialogText style and ContentAlpha.high, so plain Text
                // calls render at full emphasis.
                content()
            }
        },
        modifier = modifier,
        contentColor = SECONDARY_TEXT_COLOR.current,
        backgroundColor = DIALOG_BACKGROUND.current,
    )
}

/**
 * Takes the theme's medium shape and sets all four corners to 1.25 units; this file doesn't apply
 * the shape to the dialog.
 */
@Composable
fun DialogShape(): CornerBasedShape =
    MaterialTheme.shapes.medium.copy(
        all = CornerSize(1.25.unit),
    )

/** Test tags of the dialog's buttons. */
object DialogTestTags {
    // Applied through testTag to the primary and dismiss buttons, so UI tests can find each button
    // by these exact strings.
    const val primaryButton = "dialog.primaryButton"
    const val secondaryButton = "dialog.secondaryButton"
}
