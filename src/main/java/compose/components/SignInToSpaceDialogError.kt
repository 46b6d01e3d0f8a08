/*
 * Shows the current sign-in error as dialog column content: the message is translated and drawn in
 * the theme's onError colour, and nothing is drawn while the shared error state is null.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import org.xnap.commons.i18n.I18n

class SignInToSpaceDialogError(private val i18n: I18n, private val errorMessageState: MutableState<String?>) : ColumnScopeContent {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        errorMessage?.let {
            Text(
                i18n.tr(it),
                color = MaterialTheme.colors.onError,
            )
        }
    }

    /**
     * Reads the shared state on every access, so a recomposition shows whatever the sign-in action
     * last wrote.
     */
    private val errorMessage
        get() = errorMessageState.value
}
