package compose.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip

import com.jetbrains.toolbox.ActionProgress
import com.jetbrains.toolbox.demo.LocalI18n
import jewel.unit
import kotlinx.coroutines.flow.sample

@Composable
private fun ProgressBar(actionProgress: ActionProgress) {
    val i18n = LocalI18n.current
    val progress by actionProgress.value
        .sample(100)
        .collectAsState(actionProgress.value.value)
    val animatable = remember {
        Animatable(
            initialValue = progress
        )
    }

    LaunchedEffect(key1 = progress) {
        animatable.animateTo(
            targetValue = progress,
            animationSpec = ProgressIndicatorDefaults.ProgressAnimationSpec,
        )
    }

    val progressState by actionProgress.state.collectAsState()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = progressState.title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.body2,
            )
            if (progressState.isCancelable) {
                LinkButton(i18n.tr(stringTable[17]), onClick = { actionProgress.cancel() })
            }
        }

        val modifier: Modifier = Modifier
            .padding(top = 0.5.unit)
            .fillMaxWidth()
            .clip(RoundedCornerShape(ProgressIndicatorDefaults.StrokeWidth.div(2)))
        // Indeterminate indicator until any progress has been reported
        when {
            progress <= 0.0001f -> LinearProgressIndicator(modifier)
            else -> LinearProgressIndicator(progress = animatable.value, modifier = modifier)
        }
    }
}
