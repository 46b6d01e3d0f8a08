/*
 * Holds two composable lambdas drawn inside an AnimatedVisibilityScope: one shows a Loader, the
 * other an AnonymousCard.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader

object `ComposableSingletons$AccountCardKt` {

    internal val loader: @Composable AnimatedVisibilityScope.() -> Unit = {
        Loader()
    }

    internal val anonymousCard: @Composable AnimatedVisibilityScope.() -> Unit = {
        AnonymousCard()
    }
}
