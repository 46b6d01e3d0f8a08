/*
 * Wraps the selected item's content in a composable lambda that calls it directly.
 */
package compose.components

import androidx.compose.runtime.Composable

internal class TabContentLambda(
    private val selectedItem: TabSwitchItem
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        selectedItem.content.invoke()
    }
}
