package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps.AvailableTools
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps.FirstIDEInstalled
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps.ProjectsDetected
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps.Services
import compose.components.ArrowAlignment.Center
import compose.components.ArrowAlignment.End
import compose.components.ArrowAlignment.Start
import compose.components.CalloutAlignment.Bottom
import jewel.unit

private lateinit var strings: Array<String>

@Composable
fun OnboardingCallout(
    step: InformationalOnboardingSteps,
    calloutAlignment: CalloutAlignment = Bottom,
    arrowAlignment: ArrowAlignment = Center,
    offset: DpOffset = DpOffset.Unspecified,
    header: String? = null,
    text: String,
) {
    OnboardingCallout(
        step,
        calloutAlignment,
        arrowAlignment,
        offset,
        header,
    ) {
        Text(text)
    }
}

@Composable
fun AvailableToolsCallout() {
    val localI18n1 = localI18n.current
    return OnboardingCallout(
        step = AvailableTools,
        calloutAlignment = Bottom,
        arrowAlignment = Start,
        offset = DpOffset(0.dp, 0.75.unit),
        header = localI18n1.tr(strings[17]),
        text = localI18n1.tr(strings[13]),
    )
}

@Composable
fun FirstIDEInstalledCallout() {
    val i18n = localI18n.current
    return OnboardingCallout(
        step = FirstIDEInstalled,
        calloutAlignment = Bottom,
        arrowAlignment = End,
        header = i18n.tr(strings[26]),
        text = i18n.tr(strings[19]),
    )
}

@Composable
fun ProjectsDetectedCallout() {
    val localI18n1 = localI18n.current
    return OnboardingCallout(
        step = ProjectsDetected,
        calloutAlignment = Bottom,
        arrowAlignment = Start,
        offset = DpOffset(0.dp, 1.unit),
        header = localI18n1.tr(strings[4]),
        text = localI18n1.tr(strings[5]),
    )
}

@Composable
fun ServicesCallout() {
    val localI18n1 = localI18n.current
    return OnboardingCallout(
        step = Services,
        calloutAlignment = Bottom,
        arrowAlignment = Center,
        header = localI18n1.tr(strings[30]),
        offset = DpOffset(0.dp, 1.unit),
        text = tra(
            localI18n1,
            strings[32],
            strings[9] to strings[7]
        )
    )
}
