package compose.components

import androidx.compose.runtime.Composable

/** A step of a [Wizard]: its [content] and its buttons; a step without back and skip buttons shows no navigator. */
class WizardStepItem(
    val content: @Composable WizardScope.() -> Unit,
    val continueButton: WizardAction,
    val backButton: WizardAction? = null,
    val skipButton: WizardAction? = null,
)

/** A wizard button: its text (a default one when `null`) and what it does (the usual move when `null`). */
class WizardAction(
    val buttonText: String? = null,
    val onClick: ((WizardScope) -> Unit)? = null,
)
