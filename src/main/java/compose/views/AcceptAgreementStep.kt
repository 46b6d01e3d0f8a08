/*
 * Wizard step action that marks the end user agreement as accepted, saves the user's statistics
 * choice into settings, and then moves the wizard forward.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.SettingsManager
import compose.components.WizardScope
import kotlinx.coroutines.flow.update

internal class AcceptAgreementStep(
    private val endUserAgreementManager: EndUserAgreementManager,
    private val settingsManager: SettingsManager,
    private val allowStatsState: MutableState<Boolean>
) : (WizardScope) -> Unit {

    override fun invoke(scope: WizardScope) {
        endUserAgreementManager.accepted = true
        // The flow's update applies the copied settings atomically and re-runs the lambda if
        // another writer changed them first.
        settingsManager.settings.update{ settings ->
            settings.copy(statistics = settings.statistics.copy(allowStats = allowStatsState.value))
        }
        scope.goForward()
    }

}
