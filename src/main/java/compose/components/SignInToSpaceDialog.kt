/*
 * Builds the sign-in dialog from remembered state: the typed address, an error message, a
 * signing-in flag and a flag that a sign-in has started. The confirm action launches a coroutine
 * that runs SignInToSpaceDialogSignIn with all of that state. An effect watches the connected
 * instances and closes the dialog once one matches the address. While signing in, the label and
 * input hide and a loader takes their place.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import jewel.Input
import kotlinx.coroutines.launch

/**
 * Signs in to a team-service instance at the address the user gives. The sign-in goes on in the browser; the
 * dialog closes once the instance is connected. [onLogin] is told of each sign-in that starts; [onClose] closes the
 * dialog. The dialog offers no sign-up: the sign-up text and its address are absent from this source, so [onSignUp]
 * is never called.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun SignInToSpaceDialog(
    onLogin: (UIGenerator) -> Unit,
    onSignUp: (UIGenerator) -> Unit,
    onClose: () -> Unit,
) {
    val i18n = LocalI18n.current
    val serviceManager = LocalServiceManager.current
    val scope = rememberCoroutineScope()
    val instances = serviceManager.serviceInstances.collectAsState()
    // This is recomputed only when the instance list changes, and keeps just the team-service
    // instances.
    val loggedAccounts = remember { derivedStateOf { instances.value.filterIsInstance<SpaceServiceInstance>() } }
    val signingInState = remember { mutableStateOf(false) }
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    val urlState = remember { mutableStateOf("") }
    val loginStartedState = remember { mutableStateOf(false) }
    // The handler is created once and holds the error and address states, so each edit can update
    // both.
    val onUrlChange = remember { SignInToSpaceDialogUrlHandler(errorMessageState, urlState) }

    // This restarts whenever the started flag or the connected instances change, so a connection
    // that arrives later still closes the dialog.
    LaunchedEffect(loginStartedState.value, loggedAccounts.value) {
        // Spaces and trailing slashes are dropped before matching. The match is a case-insensitive
        // substring test, so an empty address matches any instance.
        val url = urlState.value.trim().trimEnd('/')
        if (loginStartedState.value && loggedAccounts.value.any { it.instanceUrl.contains(url, true) }) onClose()
    }

    Dialog(
        i18n.tr("Sign in"),
        { generator ->
            scope.launch {
                // A new sign-in object is built for every click and run in the launched
                // coroutine's scope. The confirm button is disabled while signing in, so a second
                // click cannot start another sign-in.
                SignInToSpaceDialogSignIn(
                    i18n, loggedAccounts, serviceManager, onLogin, generator,
                    signingInState, errorMessageState, urlState, loginStartedState
                )(this)
            }
        },
        enabled = !signingInState.value,
        dismissButton = i18n.tr("Cancel"),
        onDismissAction = { onClose() },
    ) {
        Column {
            // The label and input share one condition, so they hide together while the loader
            // shows.
            AnimatedVisibility(!signingInState.value) { SignInToSpaceDialogLabel(i18n)(this) }
            AnimatedVisibility(!signingInState.value) {
                Input(
                    urlState.value,
                    { onUrlChange(it) },
                    Modifier.fillMaxWidth(),
                    placeholder = i18n.tr("Address"),
                    isError = errorMessageState.value != null
                )
            }
            AnimatedVisibility(errorMessageState.value != null) { SignInToSpaceDialogError(i18n, errorMessageState)(this) }
            AnimatedVisibility(signingInState.value) { SignInToSpaceDialogLoader(i18n)(this) }
        }
    }
}
