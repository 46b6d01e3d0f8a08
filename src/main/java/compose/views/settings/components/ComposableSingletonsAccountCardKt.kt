package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader

object `ComposableSingletons$AccountCardKt` {

    internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
        Loader()
    }

    internal val lambda_2: @Composable AnimatedVisibilityScope.() -> Unit = {
        AnonymousCard()
    }
}
