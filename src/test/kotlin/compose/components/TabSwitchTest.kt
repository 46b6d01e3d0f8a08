/*
 * Checks that TabSwitch shows the content of the selected tab, whether a tab is clicked or the
 * window's tab hotkeys are pressed. The selected index lives in test-held state that TabSwitch's
 * callback updates. TestWindow is provided through LocalApplicationWindow so that pressed hotkeys
 * reach the composable.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.TestWindow
import compose.navigation.Hotkey
import java.awt.event.KeyEvent
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class TabSwitchTest {
    /**
     * One window per test instance; TabSwitch sees it through the composition local, and press()
     * feeds it hotkeys.
     */
    private val window = TestWindow()

    private fun androidx.compose.ui.test.ComposeUiTest.showTabs() = setContent {
        // TabSwitch does not keep the selection itself; it reports the chosen index and the
        // composition redraws with the new value.
        var selected by remember { mutableStateOf(0) }
        val items = listOf("One", "Two", "Three").map { title ->
            TabSwitchItemTitleImpl(title, scrollable = false) { Text("$title content") }
        }
        CompositionLocalProvider(LocalApplicationWindow provides window) {
            TabSwitch(items, selected, { index, _ -> selected = index })
        }
    }

    @Test
    fun `a click on a tab shows its content`() = runComposeUiTest {
        showTabs()
        onNodeWithText("One content").assertExists()

        onNodeWithText("Three").performClick()

        onNodeWithText("Three content").assertExists()
        onNodeWithText("One content").assertDoesNotExist()
    }

    @Test
    fun `control tab switches to the next tab and control shift tab back`() = runComposeUiTest {
        showTabs()

        window.press(Hotkey(KeyEvent.VK_CONTROL, KeyEvent.VK_TAB))
        onNodeWithText("Two content").assertExists()

        // Starting from Two, a second Ctrl+Tab goes to Three and Ctrl+Shift+Tab returns to Two;
        // waitForIdle lets the first switch settle before the reverse hotkey.
        window.press(Hotkey(KeyEvent.VK_CONTROL, KeyEvent.VK_TAB))
        waitForIdle()
        window.press(Hotkey(listOf(KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT), KeyEvent.VK_TAB))
        onNodeWithText("Two content").assertExists()
    }
}
