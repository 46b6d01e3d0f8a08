package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.DpOffset
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localOnboardingManager
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import jewel.Button

private val strings = HashMap<Int, String>()

@Composable
public fun OnboardingCallout(
    step: InformationalOnboardingSteps,
    alignment: CalloutAlignment = CalloutAlignment.Bottom,
    arrowAlignment: ArrowAlignment = ArrowAlignment.Center,
    offset: DpOffset = DpOffset.Unspecified,
    header: String? = null,
    content: @Composable OnboardingCalloutScope.() -> Unit
) {
    val onboardingManager = localOnboardingManager.current
    val i18n = localI18n.current
    val calloutScope = remember {
        object : OnboardingCalloutScope {
            override fun saveStep() {
                onboardingManager.saveProcessedInformationalStep(step)
            }
        }
    }

    val informationalSteps = onboardingManager.informationalOnboardingFinished.collectAsState()
    if (informationalSteps.value) {
        return
    }

    val processedStepsFlow = onboardingManager.processedInformationalSteps.collectAsState()
    if (processedStepsFlow.value.contains(step.id)) {
        return
    }

    // Only the first unprocessed step of the same context is shown
    val unprocessedStepsFlow = onboardingManager.unprocessedInformationalSteps.collectAsState()
    val stepToShow = unprocessedStepsFlow.value.firstOrNull { it.context == step.context }
    val onGoClick = remember {
        {
            calloutScope.saveStep()
        }
    }

    if (stepToShow == step) {
        Callout(
            onDismissButtonClick = onGoClick,
            alignment = alignment,
            arrowAlignment = arrowAlignment,
            offset = offset,
            header = header?.let { { Text(it) } },
            confirmButton = {
                Button(
                    text = i18n.tr(strings[1]),
                    onClick = onGoClick,
                    isDefault = true
                )
            }
        ) {
            calloutScope.content()
        }
    }

    LaunchedEffect(step) {
        onboardingManager.registerUnprocessedInformationalStep(step)
    }
}
