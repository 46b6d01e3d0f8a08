/*
 * Composable wrapper that draws the agreement step with the current statistics choice and a
 * handler for updating it.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import compose.components.WizardScope

internal class EndUserAgreementStepContent(private val allowStatsState: MutableState<Boolean>) {

    @Composable
    operator fun invoke(scope: WizardScope) = EndUserAgreementStep(scope, allowStatsState.value, remember(allowStatsState) { AllowStatsUpdate(allowStatsState) })
}
