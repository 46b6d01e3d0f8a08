/*
 * Shows the project hint as a tooltip. Only the current item also shows the add-to-favorites
 * hotkey; other items get a plain text tooltip.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.projectAddToFavorites

internal class ProjectTooltipContent(
    private val current: Boolean,
    private val hint: String
) {

    @Composable
    operator fun invoke() {
        if (current) {
            HotkeyTooltip(
                tooltip = hint,
                hotkeys = arrayOf(projectAddToFavorites)
            )
        } else {
            TextTooltip(text = hint)
        }
    }
}
