/*
 * Draws a clickable text link whose colour and underline follow hover and the enabled state, with
 * an optional icon before the text and an external-link icon after it. One interaction source
 * feeds both hoverable and clickable, and the hover state read from it picks the colour and the
 * underline. A click runs the caller's handler and then, when a url is given, asks the OS
 * integration to open it. LinkButton is the same link without a url or icons.
 */
package compose.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.demo.LocalOsIntegration
import jewel.Icon
import jewel.NoIndication
import jewel.icons.Icon
import jewel.icons.icon.externalLink
import jewel.unit
import unnamed.LINK_HOVER_COLOR

/**
 * A text link: a click calls [onClick] and opens [url] (when given) in the browser. [icon] stands before the
 * text, and an [external] link has the external-link icon after it.
 */
@Composable
fun Link(
    text: String,
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
    url: String? = null,
    style: TextStyle = LocalTextStyle.current,
    icon: ImageVector? = null,
    iconSize: Dp = 2.unit,
    iconModifier: Modifier = Modifier,
    enabled: Boolean = true,
    external: Boolean = false,
    underline: Boolean = false,
    contentDescription: String? = null,
) {
    val osIntegration = LocalOsIntegration.current
    // The source is remembered, so the hover state survives recomposition and is shared by the
    // hover and click modifiers.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    // The disabled check comes first. Because hoverable also gets enabled, a disabled link records
    // no hover anyway and always shows the dimmed secondary colour.
    val color = when {
        !enabled -> MaterialTheme.colors.secondary.copy(alpha = ContentAlpha.disabled)
        hovered -> LINK_HOVER_COLOR.current
        else -> MaterialTheme.colors.secondary
    }
    Row(
        modifier
            .hoverable(interactionSource, enabled)
            .pointerHoverIcon(if (enabled) PointerIcon.Hand else PointerIcon.Default)
            .clickable(interactionSource, NoIndication, enabled) {
                onClick()
                // The url is opened after onClick returns, so a handler that throws stops the url
                // from opening.
                if (url != null) osIntegration.openUrl(url)
            }
            .semantics { if (contentDescription != null) this.contentDescription = contentDescription },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading icon has no content description, and it uses iconSize and iconModifier with
        // the text's colour.
        if (icon != null) Icon(icon, null, iconSize, modifier = iconModifier, tint = color)
        Text(
            text,
            color = color,
            style = style.copy(textDecoration = if (underline || hovered) TextDecoration.Underline else null),
        )
        // The external-link icon keeps a fixed 1.5-unit size whatever iconSize is.
        if (external) Icon(Icon.externalLink, null, 1.5.unit, tint = color)
    }
}

/** A button that looks like a link. */
@Composable
fun LinkButton(text: String, onClick: () -> Unit, style: TextStyle = LocalTextStyle.current) =
    Link(text, onClick, style = style)
