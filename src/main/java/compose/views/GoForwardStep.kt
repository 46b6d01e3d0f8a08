package compose.views

import compose.components.WizardScope

private object GoForwardStep : (WizardScope) -> Unit {

    override fun invoke(scope: WizardScope) {
        scope.goForward()
    }

}
