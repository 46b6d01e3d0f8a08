/*
 * Supplies the content of the authenticating card as a composable function object. The card gets
 * the caller's cancel callback as is, and a troubleshooting handler that sets the shared boolean
 * state to true.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * This handler only ever sets the flag to true. TroubleshootingClose is the matching handler that
 * sets it back to false.
 */
private class TroubleshootingClicked(val troubleshootingState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        setTroubleshooting(
            troubleshootingState,
            true,
        )
    }
}

internal class AuthenticatingContent(
    val troubleshootingState: MutableState<Boolean>,
    val onLoginCancel: () -> Unit,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable  override fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        // The click handler is kept across recompositions until the state holder changes
        val troubleshootingClicked = remember(troubleshootingState) { TroubleshootingClicked(troubleshootingState) }
        AuthenticatingCard(
            troubleshootingClicked = troubleshootingClicked,
            cancelAuth = onLoginCancel,
        )
    }

}
