/*
 * Renders a list item's content, always passing false to it.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.ListItemContent(item: ListItem) {
    item.content(false)
}
