/*
 * Shows the shared Loader composable with the translated Tools section label inside it, for use
 * inside an animated visibility block.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader
import org.xnap.commons.i18n.I18n

/**
 * Loader shown inside the Tools section's animated visibility block.
 */
internal class ToolsSectionLoaderContent(private val i18n: I18n) {
    @Composable
    public operator fun invoke(scope: AnimatedVisibilityScope): Unit =
        Loader {
            // Builds a new label with the same I18n instance on each composition and renders it at
            // once.
            ToolsSectionLabel(i18n)()
        }
}
