/*
 * Renders the kitchen sink screen by composing the Controls composable.
 */
package compose.views

import androidx.compose.runtime.Composable

internal object KitchenSinkContent {
    @Composable
    operator fun invoke() {
        Controls()
    }
}
