package compose.views

import androidx.compose.runtime.Composable

/**
 * Singleton: KitchenSink Composable Helper #1
 */
internal object KitchenSinkSingleton1 {
    @Composable
    operator fun invoke() {
        Controls()
    }
}
