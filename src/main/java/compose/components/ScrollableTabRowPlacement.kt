/*
 * Places the tabs and badges measured by ScrollableTabRowLayout from left to right and records
 * each tab's left edge and width in dp. It then subcomposes the indicator with those positions,
 * measures it at the row size stored in the shared holders, and draws it over the row. Finally it
 * reports the positions to scrollableTabData. The indicator is composed during placement, so it
 * always sees the positions from the same layout pass.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.jvm.internal.Ref

/**
 * Used as the placementBlock of the row's layout call, so invoke runs after measuring, once the
 * size holders are set.
 */
internal class ScrollableTabRowPlacement(
    private val padding: Int,
    private val tabPlaceables: List<Placeable>,
    private val subcomposeScope: SubcomposeMeasureScope,
    private val scrollableTabData: TabSwitchScrollableTabData,
    private val selectedTabIndex: Int,
    private val delimiter: Int,
    private val badgePlaceables: MutableMap<Int, Placeable>,
    private val indicator: @Composable (List<TabSwitchTabPosition>) -> Unit,
    private val layoutWidth: Ref.IntRef,
    private val layoutHeight: Ref.IntRef
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) = with(placementScope) {
        // The cursor starts at the edge padding and is moved past each tab, delimiter and badge in
        // turn.
        var left = padding
        val tabPositions = mutableListOf<TabSwitchTabPosition>()
        tabPlaceables.forEachIndexed { index, placeable ->
            placeable.placeRelative(left, 0)
            // The badge sits DefaultBadgeOffset.x to the right of its tab and DefaultBadgeOffset.y
            // from the top.
            badgePlaceables[index]?.placeRelative(left + placeable.width + DefaultBadgeOffset.x, DefaultBadgeOffset.y)
            // Positions are converted to dp with the subcompose scope's density, and the recorded
            // width covers the tab alone, not its badge.
            tabPositions.add(
                TabSwitchTabPosition(
                    left = subcomposeScope.run { left.toDp() },
                    width = subcomposeScope.run { placeable.width.toDp() },
                )
            )
            // No delimiter follows the last tab, which matches the size-1 delimiters counted when
            // measuring; with padding 16, delimiter 8 and tabs 100 and 80 wide, the tabs land at
            // 16 and 124.
            if (index + 1 < tabPlaceables.size) {
                left += placeable.width + delimiter
            }

            // The badge width is added after the delimiter, so the next tab starts past the badge
            // area that measuring also counted.
            if (badgePlaceables.containsKey(index)) {
                left += badgePlaceables.getValue(index).width + DefaultBadgeOffset.x
            }
        }
        // the keys are empty, so this slot is told apart from the tabs' slot by the pair
        subcomposeScope.subcompose(SLOT_KEYS[0] to indicator) {
            indicator(tabPositions)
        }.forEach {
            // Fixed constraints give the indicator the whole row's width and height, so it can
            // draw under any tab at the origin-relative positions.
            it.measure(Constraints.fixed(layoutWidth.element, layoutHeight.element)).placeRelative(0, 0)
        }
        // The edge offset is passed in pixels, while the tab positions are in dp.
        scrollableTabData.onLaidOut(
            density = subcomposeScope,
            edgeOffset = padding,
            tabPositions = tabPositions,
            selectedTab = selectedTabIndex
        )
    }

    companion object {
        // Slot keys are stored encoded and decoded when first used.
        private val SLOT_KEYS: Array<String> = run {
            val encoded = ""
            val keys = Array<String?>(2) { "" }
            var count = 0
            var length = '\t'.code
            var start = -1
            while (encoded.length > 0) {
                start++
                keys[count++] = decodeKey(54, toKeyChars(encoded.substring(start, start + length)))
                start += length
                if (start >= encoded.length) break
                length = encoded[start].code
            }
            @Suppress("UNCHECKED_CAST")
            (keys as Array<String>)
        }

        private fun toKeyChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x3b).toChar()
            }
            return chars
        }

        private fun decodeKey(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 91
                    1 -> 56
                    2 -> 95
                    3 -> 13
                    4 -> 48
                    5 -> 25
                    else -> 59
                }
                chars[index] = (chars[index].code xor (seed xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

}
