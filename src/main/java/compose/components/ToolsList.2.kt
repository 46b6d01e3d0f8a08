package compose.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.tra
import jewel.ImageFromDataUrl

// String table of this file, filled in by the file's static initialization.
private lateinit var strings: Array<String>

// Shows a tool's icon at the given size, described with the tool's name.
@Composable
fun ToolIcon(iconUrl: String, size: Dp, toolName: String) {
    val i18n = localI18n.current
    // The description is a translated template from the string table, with the tool name bound to
    // a named argument; reading strings before the table is filled throws, since it is lateinit.
    ImageFromDataUrl(
        dataUrl = iconUrl,
        i18n.tra(strings[73], strings[70] to toolName),
        modifier = Modifier.size(size),
    )
}

/**
 * Wraps the icon URL in an icon slot; the other overload chooses the size, and the title doubles
 * as the icon's described name.
 */
@Composable
fun Tool(
    title: String,
    iconUrl: String,
    modifier: Modifier = Modifier,
    titleDescription: String? = null,
    isNew: Boolean = false,
    selected: Boolean = false,
    draggable: Boolean = false,
    onClick: (() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
    action: (@Composable RowScope.() -> Unit)? = null,
) = Tool(title, modifier, { ToolIcon(iconUrl, it, title) }, titleDescription, isNew, selected, draggable, onClick, description, action)
