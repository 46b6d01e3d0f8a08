/*
 * Keeps a horizontally scrolling tab row centred on the selected tab. The row reports its layout
 * through onLaidOut, and the last selected index is remembered so a scroll runs only when that
 * index changes. calculateTabOffset turns the tab's position into a pixel target, which is
 * animated on the given scope through the shared ScrollState.
 */
package compose.components

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.unit.Density
import compose.components.decorations.defaultTween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TabSwitchScrollableTabData(
    private val scrollState: ScrollState,
    private val coroutineScope: CoroutineScope,
) {
    /**
     * Null until the first call, so the first layout always tries to scroll.
     */
    private var selectedTab: Int? = null

    fun onLaidOut(
        density: Density,
        edgeOffset: Int,
        tabPositions: List<TabSwitchTabPosition>,
        selectedTab: Int,
    ) {
        if (this.selectedTab == null || this.selectedTab != selectedTab) {
            this.selectedTab = selectedTab
            // An index outside tabPositions gives null and no scroll, but it is still recorded
            // above, so repeated calls with it do nothing.
            val selectedTabPosition: TabSwitchTabPosition? = tabPositions.getOrNull(selectedTab)

            if (selectedTabPosition != null) {
                val offset = calculateTabOffset(selectedTabPosition, density, edgeOffset, tabPositions)

                coroutineScope.launch {
                    scrollState.animateScrollTo(offset, defaultTween())
                }
            }
        }
    }

    private fun calculateTabOffset(
        tabPosition: TabSwitchTabPosition,
        density: Density,
        edgeOffset: Int,
        tabPositions: List<TabSwitchTabPosition>,
    ): Int = with(density) {
        // tabPositions is non-empty here because the selected position was found. Example: last
        // right edge 500px, edgeOffset 20 and maxValue 320 give a visible width of 200.
        val totalTabRowWidth = tabPositions.last().right.roundToPx() + edgeOffset
        val visibleWidth = totalTabRowWidth - scrollState.maxValue
        val tabOffset = tabPosition.left.roundToPx()
        val scrollerCenter = visibleWidth / 2
        val tabWidth = tabPosition.width.roundToPx()
        // With left 300 and width 80, the centring offset is 300 - (100 - 40) = 240. It is then
        // clamped to 0..320.
        val centeredTabOffset = tabOffset - (scrollerCenter - tabWidth / 2)
        // How much space we have to scroll. If the visible width is >= the total width then
        // there is no space to scroll.
        val availableSpace = (totalTabRowWidth - visibleWidth).coerceAtLeast(0)
        centeredTabOffset.coerceIn(0, availableSpace)
    }
}
