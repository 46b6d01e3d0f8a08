/*
 * Places content in a column or a row with a fixed spacedBy gap; rowHeight sets the gap between
 * children, not their height.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/** Lays out the parts of [content] in a column ([vertical]) or a row, [rowHeight] apart. */
@Composable
fun Zebra(rowHeight: Dp, modifier: Modifier = Modifier, vertical: Boolean = true, content: @Composable () -> Unit) {
    if (vertical) {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(rowHeight)) { content() }
    } else {
        // In a row, rowHeight is used as the horizontal gap.
        Row(modifier, horizontalArrangement = Arrangement.spacedBy(rowHeight)) { content() }
    }
}
