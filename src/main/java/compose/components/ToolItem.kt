/*
 * Holds the data a row of installed tools needs, and the weights given to kinds of search-filter
 * match.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

/**
 * A row of the installed tools: its [key], what Enter does on it ([keyboardLaunch]), and its [content], told whether
 * the row is selected and what asks to uninstall the tool.
 */
class ToolItem(
    val key: ApplicationIdAndChannel,
    val keyboardLaunch: () -> Unit,
    val content: @Composable (Boolean, (ToolUninstallInfo) -> Unit) -> Unit,
)

/** How much a kind of match of the search filter weighs in ranking the available tools: two to the power of [rank]. */
enum class AvailableToolMatchRanks(val rank: Int) {
    /**
     * A name match weighs 2^3 = 8, a description 2, and a one-letter language match 16.
     */
    Default(0), Description(1), Language(2), Name(3), OneLetterLanguage(4)
}
