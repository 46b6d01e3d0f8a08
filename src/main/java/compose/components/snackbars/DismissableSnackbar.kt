/*
 * Draws a material snackbar from SnackbarData: the message text, plus an action area with an
 * optional labelled action button and a close icon button.
 */
package compose.components.snackbars

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import jewel.unit

/** A snackbar with its action, if any, and a button that dismisses it. */
@Composable
fun DismissableSnackbar(data: SnackbarData) {
    Snackbar(
        modifier = Modifier.padding(1.unit),
        action = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The text button appears only when the data has an action label; it performs the
                // action, while the close button dismisses the snackbar.
                data.actionLabel?.let { label ->
                    TextButton(onClick = { data.performAction() }) { Text(label) }
                }
                IconButton(onClick = { data.dismiss() }) { Icon(Icons.Filled.Close, contentDescription = "Dismiss") }
            }
        }
    ) {
        Text(data.message)
    }
}
