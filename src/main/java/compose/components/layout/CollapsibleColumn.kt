/*
 * Draws a clickable header row over a body shown through AccordionSwitch. Expansion is kept in a
 * local state seeded from the expanded argument. A header click either goes to onHeaderClick or
 * flips the local state and then calls onHide. The content gets a scope whose ensureVisible can
 * force the body open.
 */
package compose.components.layout

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerMoveFilter
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING

/**
 * A column under a header ([header], or the [title] in [color]) with [actions] at its end. A click on the header
 * calls [onHeaderClick] when given, otherwise it shows or hides the content and calls [onHide], which the callers
 * hand a toggle of the state that they keep and give back as [expanded].
 * A column that is not [collapsible] always shows its content.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun CollapsibleColumn(
    title: String? = null,
    onHeaderClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    expanded: Boolean = true,
    collapsible: Boolean = true,
    header: (@Composable () -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    onHide: (() -> Unit)? = null,
    onPointerEnter: () -> Unit = {},
    onPointerExit: () -> Unit = {},
    color: Color = Color.Unspecified,
    accordionSwitchModifier: Modifier = Modifier,
    content: @Composable CollapsibleColumnScope.() -> Unit,
) {
    // Keyed on expanded, so a new value from the caller replaces any local toggle; while the
    // caller keeps passing the same value, the local flip stays.
    val expandedState = remember(expanded) { mutableStateOf(expanded) }
    // Keyed on the state object, so the scope follows the new state made when expanded changes.
    val scope = remember(expandedState) {
        object : CollapsibleColumnScope {
            override fun ensureVisible(contentVisible: Boolean) {
                // Only opens; passing false never collapses the body.
                if (contentVisible) expandedState.value = true
            }
        }
    }
    // The handlers return false so enter and exit are not consumed and still reach inner elements.
    Column(
        modifier.pointerMoveFilter(
            onEnter = { onPointerEnter(); false },
            onExit = { onPointerExit(); false },
        )
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(enabled = collapsible) {
                    // With onHeaderClick the local state is left alone, so the body opens or
                    // closes only if the caller changes expanded.
                    if (onHeaderClick != null) {
                        onHeaderClick()
                    } else {
                        expandedState.value = !expandedState.value
                        onHide?.invoke()
                    }
                }
                .padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                // header wins over title; with neither, the row shows only the actions.
                header?.invoke() ?: title?.let { Text(it, color = color, style = MaterialTheme.typography.subtitle2) }
            }
            actions?.invoke()
        }
        // A column that is not collapsible shows its body whatever the local state holds.
        AccordionSwitch(accordionSwitchModifier, expanded = !collapsible || expandedState.value) {
            Column { scope.content() }
        }
    }
}
