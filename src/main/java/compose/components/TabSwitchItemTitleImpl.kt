/*
 * Describes a tab switch item whose header is a text title: the header is a composable that takes
 * the TextStyle given by the tab switch, and the body content, badge, tooltip and layout flags are
 * passed through as constructor values.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/**
 * As a data class, items with equal fields compare equal, but the lambda fields compare by
 * reference, so distinct lambda instances make otherwise identical items unequal.
 */
data class TabSwitchItemTitleImpl(
    val title: String,
    override val modifier: Modifier = Modifier,
    override val badge: String? = null,
    override val tooltip: (@Composable () -> Unit)? = null,
    override val scrollable: Boolean = true,
    override val enabled: Boolean = true,
    override val contentPadding: PaddingValues = defaultTabSwitchContentPadding,
    override val content: @Composable () -> Unit
) : TabSwitchItem {

    // Renders the title as plain text in the style supplied by the tab switch.
    override val tabContent: @Composable (TextStyle) -> Unit
        get() = { style ->
            Text(title, style = style)
        }
}
