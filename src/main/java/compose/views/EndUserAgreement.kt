/*
 * Builds the agreement as a single wizard step, and the onboarding wizard reuses that step. The
 * statistics choice starts from the saved settings. The same state object goes to both the step
 * content and the accept action, so the checkbox and the accept action always see one value.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.Wizard
import compose.components.WizardAction
import compose.components.WizardStepItem
import navigation.LocalNavigator

/** The end-user agreement alone, for a data folder whose onboarding is done but whose agreement is not accepted. */
@Composable
fun EndUserAgreement() {
    val navigator = LocalNavigator.current
    // There is only one step at index 0, so step changes are ignored; when the wizard finishes,
    // the screen is left with back(force = true).
    Wizard(listOf(rememberEndUserAgreementStep()), 0, onStepChanged = {}, onFinished = { navigator.back(force = true) })
}

/**
 * The agreement as a wizard step: accepting it keeps the statistics choice and goes on, declining it hides the
 * window and ends the program.
 */
@Composable
internal fun rememberEndUserAgreementStep(): WizardStepItem {
    val i18n = LocalI18n.current
    val endUserAgreementManager = LocalEndUserAgreementManager.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val applicationWindow = LocalApplicationWindow.current
    val coroutineScope = rememberCoroutineScope()
    // This is remembered without keys, outside the keyed remember below, so rebuilding the step on
    // a language change keeps the user's current choice.
    val allowStatsState = remember { mutableStateOf(settingsManager.settings.value.statistics.allowStats) }
    // The block is keyed on i18n only, so the managers, window and scope are captured when the
    // step is built and are not re-read unless i18n changes.
    return remember(i18n) {
        val content = EndUserAgreementStepContent(allowStatsState)
        WizardStepItem(
            content = { content(this) },
            continueButton = WizardAction(
                i18n.tr("Accept"),
                AcceptAgreementStep(endUserAgreementManager, settingsManager, allowStatsState)
            ),
            skipButton = WizardAction(
                i18n.tr("Decline"),
                HideWindowStep(applicationWindow, coroutineScope, statisticsManager)
            ),
        )
    }
}
