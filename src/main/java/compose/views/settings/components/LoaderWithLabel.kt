/*
 * Composable that shows the Loader inside an animated-visibility scope, with the secondary label
 * text as its content.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import compose.components.Loader

import org.xnap.commons.i18n.I18n

@Composable
internal fun AnimatedVisibilityScope.LoaderWithLabel(i18n: I18n) {
    Loader {
        SecondaryLabel(i18n)
    }
}
