/*
 * Keeps every argument of a CopyTooltip call in a private object, so invoking it from a composable
 * repeats that call with the same modifier, flag, delay, placement and content.
 */
package components

import androidx.compose.foundation.TooltipPlacement
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class CopyTooltipRecompose(
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val delayMillis: Int,
    private val tooltipPlacement: TooltipPlacement,
    private val content: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke() {
        CopyTooltip(
            modifier,
            enabled,
            delayMillis,
            tooltipPlacement,
            content
        )
    }
}
