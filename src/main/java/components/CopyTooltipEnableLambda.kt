/*
 * Picks, from a fixed enabled flag, whether a suspend call runs copyTooltipEnable or
 * copyTooltipDisable, holding the shared Compose states that both calls need.
 */
package components

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class CopyTooltipEnableLambda(
    private val enabled: Boolean,
    private val scope: CoroutineScope,
    private val enablingJob: MutableState<Job?>,
    private val delayMillis: Int,
    private val isEnabled: MutableState<Boolean>,
    private val defaultTooltipText: String,
    private val tooltipText: MutableState<String>
) {
    suspend operator fun invoke() {
        // Only the enable branch gets the scope and delay, and only the disable branch gets the
        // default and current tooltip text.
        if (enabled) copyTooltipEnable(
            scope, enablingJob, delayMillis, isEnabled,
        )
        else copyTooltipDisable(
            defaultTooltipText,
            enablingJob,
            isEnabled,
            tooltipText
        )
    }
}
