/*
 * Stores each new URL in the shared state after clearing the error message, so an edit drops any
 * stale error.
 */
package compose.components

import androidx.compose.runtime.MutableState

internal class SignInToSpaceDialogUrlHandler(
    private val errorMessageState: MutableState<String?>,
    private val urlState: MutableState<String>
) {
    operator fun invoke(newUrl: String) {
        errorMessageState.value = null
        urlState.value = newUrl
    }
}
