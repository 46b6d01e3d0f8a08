/*
 * Measures a horizontally scrolling row of tabs with optional badges and sizes the row to its
 * content rather than to the incoming width. The tab content is subcomposed once, and its children
 * are split by layout id into tabs and badges; each badge is keyed to the tab before it. Both
 * kinds are measured with no minimum width, then summed into a row width and height. Placement is
 * handed to ScrollableTabRowPlacement, which gets the same placeables, badge map and size holders,
 * so it reads values this measure pass has already filled.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.jvm.internal.Ref
import kotlin.ranges.coerceAtLeast

/**
 * Serves as the measure policy lambda, so SubcomposeLayout calls invoke with its scope and
 * constraints on every measure pass.
 */
internal class ScrollableTabRowLayout(
    private val edgePadding: Dp,
    private val tabDelimiter: Dp,
    private val tabs: @Composable () -> Unit,
    private val scrollableTabData: TabSwitchScrollableTabData,
    private val selectedTabIndex: Int,
    private val indicator: @Composable (List<TabSwitchTabPosition>) -> Unit
) : (SubcomposeMeasureScope, Constraints) -> MeasureResult {
    override fun invoke(subcomposeScope: SubcomposeMeasureScope, constraints: Constraints): MeasureResult = with(subcomposeScope) {
        val padding = edgePadding.roundToPx()
        val delimiter = tabDelimiter.roundToPx()
        // Dropping minWidth lets each tab keep its natural width instead of being stretched to the
        // row's minimum, while the max bounds pass through unchanged.
        val tabConstraints = constraints.copy(minWidth = 0)

        val badgePlaceable = mutableMapOf<Int, Placeable>()
        // The size holders are handed to the placement block, which reads them later to measure
        // the indicator at the row's final size.
        val tabRowWidth = Ref.IntRef()
        val tabRowHeight = Ref.IntRef()
        val tabPlaceables = subcompose(SLOT_KEYS[2], tabs).mapIndexedNotNull { index, measurable ->
            // Badges are measured apart from the tabs and keyed by the index of the tab they follow.
            if (measurable.layoutId == SLOT_KEYS[0]) {
                // Subtracting the badges seen so far turns a child index into a tab index: for
                // children [tab, badge, tab, tab, badge], the badge at 1 maps to 1-1-0 = 0 and the
                // badge at 4 maps to 4-1-1 = 2. Two badges in a row map to the same key, and the
                // later one replaces the earlier one. A badge placed before any tab gets key -1,
                // which neither the width loop nor placement looks up.
                badgePlaceable[index - 1 - badgePlaceable.size] = measurable.measure(tabConstraints)
                null
            } else {
                measurable.measure(tabConstraints)
            }
        }
        // Base size of row on padding and tabs.
        tabRowWidth.element = padding * 2 + (tabPlaceables.size - 1).coerceAtLeast(0) * delimiter
        tabPlaceables.forEachIndexed { index, tabPlaceable ->
            tabRowWidth.element += tabPlaceable.width
            if (badgePlaceable.containsKey(index))
                // Adds the same badge width plus offset that placement advances past, so the
                // measured width matches where the last element ends.
                tabRowWidth.element += badgePlaceable.getValue(index).width + DefaultBadgeOffset.x

            // Height follows the tallest tab only; badge heights are not considered.
            tabRowHeight.element = maxOf(tabRowHeight.element, tabPlaceable.height)
        }
        layout(
            tabRowWidth.element,
            tabRowHeight.element,
            placementBlock = ScrollableTabRowPlacement(
                padding,
                tabPlaceables,
                subcomposeScope,
                scrollableTabData,
                selectedTabIndex,
                delimiter,
                badgePlaceable,
                indicator,
                tabRowWidth,
                tabRowHeight
            )
        )
    }

    companion object {
        // Slot and layout id keys are stored encoded and decoded when first used.
        private val SLOT_KEYS: Array<String> = run {
            val encoded = ""
            val keys = Array<String?>(3) { "" }
            var count = 0
            var length = '\u0005'.code
            var start = -1
            while (encoded.length > 0) {
                start++
                keys[count++] = decodeKey(118, toKeyChars(encoded.substring(start, start + length)))
                start += length
                if (start >= encoded.length) break
                length = encoded[start].code
            }
            @Suppress("UNCHECKED_CAST")
            (keys as Array<String>)
        }

        /**
         * Only single-character segments get this extra XOR before the shared per-character
         * decoding.
         */
        private fun toKeyChars(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x1c).toChar()
            }
            return chars
        }

        /**
         * Each character is XORed with the seed combined with a mask that repeats every 7
         * positions. The result is interned, so equal keys share one instance.
         */
        private fun decodeKey(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 53
                    1 -> 115
                    2 -> 126
                    3 -> 114
                    4 -> 42
                    5 -> 104
                    else -> 28
                }
                chars[index] = (chars[index].code xor (seed xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

}
