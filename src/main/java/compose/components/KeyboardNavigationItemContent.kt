/*
 * Renders one lazy-list item and passes true to its content only when its index equals the shared
 * current index, so changing that state moves the highlight.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class KeyboardNavigationItemContent(
    private val item: ListItem,
    private val index: Int,
    private val currentIndex: MutableState<Int>
) {

    @Composable
    operator fun LazyItemScope.invoke() {
        item.content(index == currentIndex.value)
    }
}
