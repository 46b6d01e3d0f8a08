/*
 * Builds a card: a full-width row with an optional leading icon, then a weighted column holding a
 * title line and the stacked body slots. Each optional slot lambda falls back to a plain value, so
 * callers can pass strings or replace them with composables.
 */
package compose.components.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING

/** Paddings around the content of an item or a card. */
val defaultItemContentPadding = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.5.unit)

/**
 * A block with an [icon], a [title] (or [titleContent]) and [subtitle] (or [subtitleContent]), [headerEnd] at the
 * end of the title line, [content], [accountsContent] and [details] under them and [actions] at the bottom.
 */
@Composable
fun Card(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues? = defaultItemContentPadding,
    icon: (@Composable () -> Unit)? = null,
    headerEnd: (@Composable () -> Unit)? = null,
    titleContent: (@Composable () -> Unit)? = null,
    subtitleContent: (@Composable () -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    details: (@Composable () -> Unit)? = null,
    accountsContent: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    // A null contentPadding means no padding at all, not the default padding.
    Row(
        modifier.fillMaxWidth().padding(contentPadding ?: PaddingValues()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The spacer comes only with an icon, so cards without an icon start right at the padding.
        if (icon != null) {
            icon()
            Spacer(Modifier.width(2.unit))
        }
        // Weight 1 gives the text column all the width left after the icon.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted title column leaves headerEnd its natural width at the end of the
                // line.
                Column(Modifier.weight(1f)) {
                    // The invoke returns Unit, never null, so Text runs only when titleContent is
                    // null; a given titleContent makes title unused.
                    titleContent?.invoke() ?: Text(title, style = MaterialTheme.typography.h6)
                    // Same fallback for the subtitle; with neither subtitleContent nor subtitle,
                    // nothing is drawn.
                    subtitleContent?.invoke() ?: subtitle?.let { SecondaryText(it) }
                }
                headerEnd?.invoke()
            }
            content()
            // Gets this column's scope, so it can use column-only modifiers.
            accountsContent?.invoke(this)
            details?.invoke()
            // The 1-unit gap before actions appears only when actions exist.
            if (actions != null) {
                Spacer(Modifier.height(1.unit))
                actions()
            }
        }
    }
}
