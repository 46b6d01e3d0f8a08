/*
 * Builds a tab switch: a row of clickable titles over the content of the selected tab. TabSwitch
 * puts TabSwitchTabRow into TabSwitchLayout as the row and TabSwitchTabContent as the body. The
 * selected index belongs to the caller and changes only through the callback, which a click or a
 * Control+Tab shortcut triggers. getNextIndex picks the shortcut's target and skips disabled tabs.
 * ScrollableTabRowLayout lays out the titles and gives their positions to a lambda that draws the
 * line under the selected one.
 */
package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import compose.navigation.Hotkey
import java.awt.event.KeyEvent
import jewel.unit
import unnamed.DisposableShortcutSubscription
import unnamed.SECONDARY_TEXT_COLOR

/** A tab of a tab switch: how its title shows ([tabContent]) and what it shows when chosen ([content]). */
interface TabSwitchItem {
    val tabContent: @Composable (TextStyle) -> Unit
    val modifier: Modifier
    val badge: String?
    val tooltip: (@Composable () -> Unit)?
    val scrollable: Boolean
    val enabled: Boolean
    val contentPadding: PaddingValues
    val content: @Composable () -> Unit
}

/**
 * This is the height of each tab's clickable box.
 */
val DefaultTabHeight: Dp = 5.unit
val defaultTabSwitchContentPadding: PaddingValues = PaddingValues(0.dp)
val DefaultBadgeOffset: IntOffset = IntOffset(4, 0)

/** The index of the next enabled tab after [selectedTabIndex], or before it when [backward]; it wraps around. */
fun getNextIndex(items: List<TabSwitchItem>, selectedTabIndex: Int, backward: Boolean): Int {
    val step = if (backward) -1 else 1
    var index = selectedTabIndex
    repeat(items.size) {
        // Adding size before the modulo keeps the result non-negative when stepping back. With 4
        // tabs, going back from index 0 gives (0 - 1 + 4) % 4 = 3.
        index = (index + step + items.size) % items.size
        if (items[index].enabled) return index
    }
    // This is reached only when no tab, including the selected one, is enabled, or when the list
    // is empty and the loop does not run.
    return selectedTabIndex
}

/** Tabs over the content of the chosen one. */
@Composable
fun TabSwitch(
    items: List<TabSwitchItem>,
    selectedIndex: Int,
    onTabSelected: (Int, UIGenerator) -> Unit,
    unit: Dp = 2.unit,
) = TabSwitchLayout(Modifier, { TabSwitchTabRow(items, selectedIndex, onTabSelected, Modifier.weight(1f), unit) }) {
    TabSwitchTabContent(items, selectedIndex)
}

/** The row of tabs above the content. */
@Composable
fun TabSwitchLayout(modifier: Modifier, tabRow: @Composable RowScope.() -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) { tabRow() }
        content()
    }
}

/**
 * The tab titles, [unit] from the edges, in a row that scrolls to keep the chosen one in sight, with a line under it. Control+Tab and
 * Control+Shift+Tab switch to the next and the previous tab.
 */
@Composable
fun TabSwitchTabRow(
    items: List<TabSwitchItem>,
    selectedTabIndex: Int,
    onTabChange: (Int, UIGenerator) -> Unit,
    modifier: Modifier = Modifier,
    unit: Dp = 2.unit,
) {
    // A missing generator is reported as a mouse action.
    val onSwitch: (Int, UIGenerator?) -> Unit = { index, generator -> onTabChange(index, generator ?: UIGenerator.MOUSE) }
    // The shortcut handlers capture items and selectedTabIndex as they are at composition, and
    // that pair is handed to the subscription.
    DisposableShortcutSubscription(items to selectedTabIndex) {
        addShortcut(Hotkey(KeyEvent.VK_CONTROL, KeyEvent.VK_TAB), true, TabRowForwardSwitch(onSwitch, items, selectedTabIndex))
        addShortcut(
            Hotkey(listOf(KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT), KeyEvent.VK_TAB),
            true,
            TabRowBackwardSwitch(onSwitch, items, selectedTabIndex)
        )
    }
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // One scroll helper is kept per scroll state and scope.
    val scrollableTabData = remember(scrollState, coroutineScope) { TabSwitchScrollableTabData(scrollState, coroutineScope) }
    val indicatorColor = MaterialTheme.colors.primary
    val tabs: @Composable () -> Unit = {
        items.forEachIndexed { index, item ->
            val selected = index == selectedTabIndex
            // The selected title takes the surface text colour and the others take the secondary
            // colour. The tab's own tabContent decides how to use the style.
            val style = MaterialTheme.typography.subtitle2.copy(
                color = if (selected) MaterialTheme.colors.onSurface else SECONDARY_TEXT_COLOR.current
            )
            // A disabled tab ignores clicks, and the shortcuts skip it through getNextIndex.
            Box(
                item.modifier.height(DefaultTabHeight)
                    .clickable(item.enabled, onClick = TabRowMouseSwitch(onSwitch, index)),
                contentAlignment = Alignment.Center
            ) {
                item.tabContent(style)
            }
        }
    }
    // The row wraps its content to the start and scrolls sideways once the titles are wider than
    // the space.
    SubcomposeLayout(
        modifier.wrapContentSize(Alignment.CenterStart).horizontalScroll(scrollState),
        ScrollableTabRowLayout(unit, 2.unit, tabs, scrollableTabData, selectedTabIndex) { positions ->
            positions.getOrNull(selectedTabIndex)?.let { position ->
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomStart) {
                    Box(
                        Modifier.offset(x = position.left).width(position.width).height(0.25.unit)
                            .background(indicatorColor)
                    )
                }
            }
        }
    )
}

/** The content of the chosen tab, in a column, scrolled when the tab says so. */
@Composable
fun TabSwitchTabContent(items: List<TabSwitchItem>, selectedTabIndex: Int) {
    // An index out of range shows nothing.
    val item = items.getOrNull(selectedTabIndex) ?: return
    // Only tabs marked scrollable get a vertical scroll. Because the padding comes after the
    // scroll, it scrolls along with the content.
    val scroll = if (item.scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier
    Column(Modifier.fillMaxWidth().then(scroll).padding(item.contentPadding)) {
        TabContentLambda(item)()
    }
}

