/*
 * Renders a rich tooltip with one row: the placeholder text, then search's string form as
 * secondary text. Both align by their first baseline, so they sit on one text line even if their
 * styles differ, and one unit of end padding on the placeholder is the gap between them.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import compose.components.decorations.SecondaryText
import compose.jewel.RichTooltip
import compose.navigation.search
import jewel.unit

internal class SearchTooltipContent(private val placeholder: String) {
    @Composable
    operator fun invoke() {
        RichTooltip {
            // Children that use alignByBaseline take that alignment instead of Alignment.Top.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = placeholder,
                    modifier = Modifier.alignByBaseline().padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 1.unit,
                        bottom = 0.dp,
                    ),
                )
                SecondaryText(
                    text = search.toString(),
                    modifier = Modifier.alignByBaseline(),
                )
            }
        }
    }
}
