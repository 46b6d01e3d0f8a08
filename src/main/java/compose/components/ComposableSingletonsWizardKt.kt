/*
 * Holds two fixed composable lambdas for a wizard: a spacer as tall as
 * DefaultWizardNavigatorHeight for animated-visibility content, and an empty slot that draws
 * nothing.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletonsWizardKt {
    @JvmField
    val navigatorSpacer: @Composable (AnimatedVisibilityScope) -> Unit = {
        Spacer(
            modifier = Modifier.height(DefaultWizardNavigatorHeight))
    }

    @JvmField
    val emptyContent: @Composable () -> Unit = {}
}
