package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.Button
import jewel.unit

/** The buttons at the foot of a screen that asks the user to accept something: [accept] first, then [decline]. */
@Composable
internal fun ProposalButtons(accept: String, decline: String, onAccept: () -> Unit, onDecline: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(1.unit)) {
        Button(accept, onAccept, primary = true)
        Button(decline, onDecline)
    }
}
