/*
 * Draws the more icon with the given tooltip, adding the first-IDE-installed callout only when
 * onboarding isn't suppressed.
 */
package compose.components

import androidx.compose.runtime.Composable

internal class InstalledToolMenuContent(
    private val suppressOnboarding: Boolean
) {
    @Composable
    operator fun invoke(tooltip: String) {
        MoreIcon(tooltip)
        if (!suppressOnboarding) {
            FirstIDEInstalledCallout()
        }
    }
}
