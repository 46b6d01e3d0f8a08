/*
 * Runs the first-run wizard. The language step is always present, and the agreement step is added
 * only if the agreement is not yet accepted. The step index lives in remembered state that the
 * wizard updates through onStepChanged. When the wizard finishes, the onboarding manager is told
 * that technical onboarding is done, and only then is the screen left. The language step writes
 * the chosen locale into the settings flow.
 */
package compose.views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import compose.components.Wizard
import compose.components.WizardAction
import compose.components.WizardHeader
import compose.components.WizardScope
import compose.components.WizardSelect
import compose.components.WizardStepItem
import jewel.DropdownItem
import jewel.Label
import kotlinx.coroutines.flow.update
import navigation.LocalNavigator

/**
 * The first-run wizard: the language, then the end-user agreement unless it is accepted already. Its end marks
 * the onboarding as done and leaves it.
 */
@Composable
fun Onboarding() {
    val navigator = LocalNavigator.current
    val onboardingManager = LocalOnboardingManager.current
    val endUserAgreementManager = LocalEndUserAgreementManager.current
    // This is called on every composition, before the conditional below, so its remember calls
    // keep the same order whether or not the agreement step is used.
    val agreementStep = rememberEndUserAgreementStep()
    // The step list is rebuilt only when agreementStep changes, so accepted is read only at that
    // moment.
    val steps = remember(agreementStep) {
        val languageStep = WizardStepItem({ LanguageStep(this) }, WizardAction(onClick = GoForwardStep))
        if (endUserAgreementManager.accepted) listOf(languageStep)
        else listOf(languageStep, WizardStepItem(agreementStep.content, agreementStep.continueButton, WizardAction(), agreementStep.skipButton))
    }
    // The index starts at 0 and is written only by onStepChanged.
    var stepIndex by remember { mutableStateOf(0) }
    Wizard(steps, stepIndex, onStepChanged = { stepIndex = it }, onFinished = {
        onboardingManager.finishTechnicalOnboarding()
        navigator.back(force = true)
    })
}

/** The choice of the window's language, kept in the settings' locale. */
@Composable
private fun LanguageStep(scope: WizardScope) {
    val i18n = LocalI18n.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    // The settings are collected as state, so the dropdown's selection follows the saved locale.
    val settings by settingsManager.settings.collectAsState()
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        WizardHeader(i18n.tr("Language"))
        Spacer(Modifier.height(scope.withVerticalRatio(24).dp))
        WizardSelect(
            UILanguage.values().map { DropdownItem(it) { Label(it.displayName) } },
            UILanguage.of(settings.ui.locale),
        ) { language ->
            statisticsManager.logger.logVararg(UI.selfSettings, ConfigureLanguageLambda(language))
            // update applies the copy atomically and replaces only ui.locale, keeping all other
            // settings.
            settingsManager.settings.update { it.copy(ui = it.ui.copy(locale = language.locale)) }
        }
    }
}
