/*
 * Renders a titled section whose body can be shown or hidden by clicking its header. The first
 * overload keeps the open state itself and passes it to the second overload, which draws the
 * section with the caller's state through CollapsibleColumn.
 */
package compose.components.form

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import compose.components.layout.CollapsibleColumn
import compose.components.layout.CollapsibleColumnScope
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import jewel.unit

@Composable
fun CollapsibleSection(
	title: String,
	expanded: Boolean = false,
	contentPadding: PaddingValues = DefaultCollapsibleSectionPaddings,
	accordionSwitchModifier: Modifier = Modifier,
	onExpand: (UIGenerator) -> Unit = {},
	content: @Composable CollapsibleColumnScope.() -> Unit,
) {
	// The expanded argument only sets the first value; later changes to it are ignored, and the
	// saved value survives recreation.
	val expandedState = rememberSaveable { mutableStateOf(expanded) }

	CollapsibleSection(
		contentPadding = contentPadding,
		title = title,
		expanded = expandedState.value,
		onHeaderClick = {
			expandedState.value = !expandedState.value
			if (expandedState.value) onExpand(UIGenerator.MOUSE)
		},
		accordionSwitchModifier = accordionSwitchModifier,
		content = content,
	)
}

/**
 * The caller owns the expanded value and must update it in onHeaderClick, or clicks change
 * nothing.
 */
@Composable
fun CollapsibleSection(
	title: String,
	expanded: Boolean = false,
	contentPadding: PaddingValues = DefaultCollapsibleSectionPaddings,
	onHeaderClick: () -> Unit,
	accordionSwitchModifier: Modifier = Modifier,
	content: @Composable CollapsibleColumnScope.() -> Unit,
) {
	CollapsibleColumn(
		title = title,
		onHeaderClick = onHeaderClick,
		modifier = Modifier.padding(top = 2.25.unit),
		color = LocalContentColor.current,
		expanded = expanded,
		accordionSwitchModifier = accordionSwitchModifier,
	) {
		// contentPadding wraps only the body, not the header.
		Column(Modifier.padding(contentPadding)) {
			content()
		}
	}
}

val DefaultCollapsibleSectionPaddings = PaddingValues(top = 1.unit, bottom = 2.unit)
