/*
 * Lays out a proposal screen: the content fills the View, and a bottom bar that is always shown
 * holds the two answer buttons. The caller decides what each answer does.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import components.layout.View
import jewel.Button
import jewel.unit

/** A screen that asks the user to accept what its [content] shows: [accept] and [decline] stand at its foot. */
@Composable
internal fun ProposalView(
    accept: String,
    decline: String,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    content: @Composable () -> Unit,
) {
    View(
        bottomBarVisible = true,
        bottomBar = {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(1.unit)) {
                // Accept comes first and is the primary button; decline follows it, 1 unit apart.
                Button(accept, onAccept, primary = true)
                Button(decline, onDecline)
            }
        },
        content = content,
    )
}
