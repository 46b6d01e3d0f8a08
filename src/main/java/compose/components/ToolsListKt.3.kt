package compose.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import compose.components.layout.ItemTitle
import compose.components.layout.LargeItem
import jewel.unit
import kotlin.math.roundToInt

private val LocalViewportSize = compositionLocalOf { IntSize(0, 0) }

private val LocalViewportScrollState = compositionLocalOf { ScrollState(0) }

@Composable
fun Tool(
    title: String,
    modifier: Modifier = Modifier,
    icon: (@Composable (Dp) -> Unit)? = null,
    titleDescription: String? = null,
    isNew: Boolean = false,
    selected: Boolean = false,
    draggable: Boolean = false,
    onClick: (() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
) {
    val viewportSize = LocalViewportSize.current
    val viewportScrollState = LocalViewportScrollState.current
    val density = LocalDensity.current.density
    var y by remember { mutableStateOf(0f) }
    var positionInList by remember { mutableStateOf(0) }
    var height by remember { mutableStateOf(0) }

    LargeItem(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ItemTitle(title, titleDescription)
                if (isNew) {
                    Spacer(modifier = Modifier.width(1.unit))
                    NewLabel()
                }
            }
        },
        modifier = modifier
            .offset(y = Dp(y / density))
            .onGloballyPositioned { coordinates ->
                positionInList = coordinates.positionInParent().y.roundToInt()
                height = (coordinates.size / density.toInt()).height
            }
            .testTag(title),
        onClick = onClick,
        selected = selected,
        icon = icon,
        // Only a selected, draggable tool gets this slot filled
        dragHandle = if (draggable && selected) {
            {
            }
        } else null,
        action = action,
        description = description,
    )

    // Scrolls the viewport so that the selected tool comes into view
    LaunchedEffect(selected) {
        if (selected) {
            val viewportHeight = viewportSize.height
            viewportScrollState.animateScrollTo(
                if (positionInList < viewportHeight / 2) 0
                else positionInList - viewportHeight / 2 - (height * 2.5).roundToInt()
            )
        }
    }
}
