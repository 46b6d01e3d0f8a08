/*
 * Lays out the standard screen. A header with a back link comes first, then a body that takes all
 * remaining height and may scroll. An optional primary action floats over the body or takes a row
 * below it, and an optional bottom bar fades in and out under a divider. The header's height is
 * shared with ViewTopSpacer, so screens without a header start their content at the same height.
 */
package components.layout

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import compose.components.decorations.FadeInOut
import jewel.unit
import navigation.LocalNavigator
import navigation.getBackLabel
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DIVIDER_COLOR

/** Paddings around the content of a view. */
val defaultViewContentPaddings = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = APP_VERTICAL_PADDING)

/**
 * ViewHeader and ViewTopSpacer share this height.
 */
private val ViewHeaderHeight = 5.unit

/**
 * A screen under a [ViewHeader]: [scrollableContent] and [content] within [contentPadding], scrolled when
 * [scrollable]; the [bottomBar] (within [footerPadding]) while [bottomBarVisible]. [primaryAction] floats over the
 * content's end when [preferFloatingAction], otherwise it stands at the bottom.
 */
@Composable
fun View(
    modifier: Modifier = Modifier,
    scrollable: Boolean = true,
    contentPadding: PaddingValues = defaultViewContentPaddings,
    bottomBarVisible: Boolean = false,
    bottomBar: (@Composable () -> Unit)? = null,
    footerPadding: PaddingValues = defaultViewContentPaddings,
    primaryAction: (@Composable () -> Unit)? = null,
    preferFloatingAction: Boolean = true,
    scrollableContent: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit = {},
) {
    // The column's order fixes the vertical order: header, body, action row, then bottom bar.
    Column(modifier.fillMaxSize()) {
        ViewHeader()
        // weight(1f) gives the body all the height left after the header, the action row and the
        // bottom bar.
        Box(Modifier.fillMaxWidth().weight(1f)) {
            // A non-null scrollableContent forces scrolling even when scrollable is false. Both
            // slots then share one padded column, scrollableContent first.
            if (scrollable || scrollableContent != null) {
                ScrollableColumn(Modifier.fillMaxSize()) {
                    Column(Modifier.padding(contentPadding)) {
                        scrollableContent?.invoke()
                        content()
                    }
                }
            } else {
                // In this branch scrollableContent is always null, so only content is shown,
                // filling the body.
                Column(Modifier.fillMaxSize().padding(contentPadding)) { content() }
            }
            // The action comes after the body in the Box, so it is drawn above the body at its
            // bottom-end corner, inset by footerPadding.
            if (primaryAction != null && preferFloatingAction) {
                Box(Modifier.align(Alignment.BottomEnd).padding(footerPadding)) { primaryAction() }
            }
        }
        // When the action does not float, it gets its own full-width row under the body, and the
        // body shrinks by that row's height.
        if (primaryAction != null && !preferFloatingAction) {
            Row(Modifier.fillMaxWidth().padding(footerPadding)) { primaryAction() }
        }
        // The bar is composed only when one is given; bottomBarVisible then only drives its fade,
        // so the flag does nothing without a bar.
        if (bottomBar != null) {
            FadeInOut(bottomBarVisible) {
                Column {
                    ViewDelimiter()
                    Box(Modifier.fillMaxWidth().padding(footerPadding)) { bottomBar() }
                }
            }
        }
    }
}

/** The header of a view: a link back to the previous screen. */
@Composable
fun ViewHeader() {
    val navigator = LocalNavigator.current
    // Keyed on navigator, so the click action is built again only when the navigator changes, and
    // onClick stays the same object across recompositions.
    val onBack = remember(navigator) { ViewHeaderBackLinkAction(navigator) }
    Row(
        Modifier.fillMaxWidth().height(ViewHeaderHeight).padding(horizontal = APP_HORIZONTAL_PADDING),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label comes from the navigator, so it names whatever screen back leads to.
        TextButton(onClick = onBack) { Text(navigator.getBackLabel()) }
    }
}

/** A line between parts of a view. */
@Composable
fun ViewDelimiter() {
    Divider(color = DIVIDER_COLOR.current)
}

/** A header-high space in [color] at the top of a view that has no header. */
@Composable
fun ViewTopSpacer(color: Color) {
    // This matches the header's height, so content below starts where it would start under a
    // ViewHeader.
    Spacer(Modifier.fillMaxWidth().height(ViewHeaderHeight).background(color))
}
