/*
 * Renders a group header row: the title slots first, and then, only while visible is true, the
 * tool count and an optional new-items dot, separated by fixed gaps.
 */
package compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import jewel.unit

/**
 * The header of a group of tools: its title ([content] or [detail]) and, while the group is collapsed
 * ([visible]), the number of tools in it, with the "new" dot when some of them are new to the user.
 */
@Composable
fun ColumnHeader(
    count: Int,
    visible: Boolean,
    anyUnseenFreshTools: Boolean = false,
    detail: (@Composable () -> Unit)? = null,
    content: (@Composable () -> Unit)? = null,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // content and detail both render when given, content first; with neither, only the count
        // part can show.
        content?.invoke()
        detail?.invoke()
        // visible gates the count and the dot together, so while it is false anyUnseenFreshTools
        // has no effect.
        if (visible) {
            Spacer(Modifier.width(1.unit))
            SecondaryText(count.toString())
            if (anyUnseenFreshTools) {
                Spacer(Modifier.width(0.5.unit))
                NewIndicator()
            }
        }
    }
}
