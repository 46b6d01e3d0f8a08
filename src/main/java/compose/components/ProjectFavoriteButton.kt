/*
 * Draws a project's favorite toggle as an icon button, filled when the project is a favorite and
 * outlined otherwise. The click goes to the given handler, and the hint serves as the button's
 * content description.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.favorite
import jewel.icons.icon.favoriteOutlined

internal class ProjectFavoriteButton(
    private val entry: ApplicationManagerModelProjectEntry,
    private val hint: String,
    private val handleAddToFavoritesClick: () -> Unit
) {

    @Composable
    operator fun invoke() {
        IconButton(
            icon = if (entry.project.favorite) Icon.favorite else Icon.favoriteOutlined,
            iconSize = 2.unit,
            size = 3.unit,
            contentDescription = hint,
            onClick = handleAddToFavoritesClick
        )
    }
}
