/*
 * Two list-item layouts sized through ItemSize. One is a large item with drag handle, icon,
 * stacked text slots, trailing actions and a selection highlight. The other is a small clickable
 * row of icon and title. Each item tells its icon slot what size to draw at.
 */
package compose.components.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.HOVER_BACKGROUND

/** Sizes of list items, by the size of their icon. */
enum class ItemSize(val iconSize: Dp) {
    /**
     * Icon sizes in layout units; the large item uses L and the small one uses S.
     */
    S(2.unit),
    L(4.unit),
}

/**
 * A large list item: [icon] (given its size), [title], [description] and [support] under it, [actions] at its end
 * and a [dragHandle] before all. A [selected] item is highlighted; a click calls [onClick].
 */
@Composable
fun LargeItem(
    title: @Composable () -> Unit = {},
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    selected: Boolean = false,
    icon: (@Composable (Dp) -> Unit)? = null,
    dragHandle: (@Composable () -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
    support: (@Composable () -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
) {
    Row(
        modifier
            .fillMaxWidth()
            .background(if (selected) HOVER_BACKGROUND.current else Color.Transparent)
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(defaultItemContentPadding),
        verticalAlignment = Alignment.Top,
    ) {
        dragHandle?.invoke()
        if (icon != null) {
            // The end padding keeps a fixed gap between the icon and the text column.
            Box(Modifier.padding(end = 1.5.unit)) { icon(ItemSize.L.iconSize) }
        }
        // Weight 1 gives the text column the remaining width, which keeps the actions at the end.
        Column(Modifier.weight(1f)) {
            title()
            // Gets the column scope, so the description can use column-only modifiers.
            description?.invoke(this)
            support?.invoke()
        }
        if (actions != null) {
            Row(verticalAlignment = Alignment.CenterVertically) { actions() }
        }
    }
}

/** A small list item: [icon] (given its size) and [title]; a click calls [onClick]. */
@Composable
fun SmallItem(
    title: @Composable () -> Unit,
    onClick: () -> Unit,
    icon: @Composable (imageSize: Dp) -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 0.5.unit),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon box is fixed before the title; the title takes whatever width is left.
        Box(Modifier.padding(end = 1.5.unit)) { icon(ItemSize.S.iconSize) }
        title()
    }
}
