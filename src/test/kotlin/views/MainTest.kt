/*
 * Tests the main window end to end over a prepared data folder. The cases are: the chosen tab
 * survives a restart, the main menu opens the settings, Escape clears the search, and typed keys
 * don't reach the search while the settings show. Each test builds a window with createWindow and
 * composes it with showContent. Results are read from the navigator or from the storage that
 * StorageManagerImpl reads back.
 */
package views

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.demo.TestWindow
import com.jetbrains.toolbox.demo.agreedDataDir
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.navigation.navigateToSettings
import java.awt.Canvas
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

@OptIn(ExperimentalTestApi::class)
class MainTest {
    /**
     * The root itself serves as the data folder, so both windows of the first test share it.
     */
    @get:Rule
    val folder = TemporaryFolder()


    @Test
    fun `the chosen tab is still chosen at the next start`() {
        val dataDir = agreedDataDir(folder.root)
        // The first window ends with its compose test before the second one starts.
        runComposeUiTest {
            showContent(createWindow(dataDir))
            onNodeWithText("Projects").performClick()
        }
        // Waits until the tab choice reaches storage, which the second start reads.
        eventually(Tab.Projects) { StorageManagerImpl(dataDir).storage.value.selectedMainPageTab }

        runComposeUiTest {
            val window = createWindow(dataDir)
            showContent(window)
            // The fresh window takes the tab from storage.
            assertEquals(Tab.Projects, window.navigator.mainPageTab)
        }
    }

    @Test
    fun `the settings item of the main menu opens the settings`() = runComposeUiTest {
        val window = createWindow(agreedDataDir(folder.root))
        showContent(window)

        onNodeWithContentDescription("Main menu").performClick()
        onNodeWithText("Settings").performClick()

        assertTrue(eventually(true) { window.navigator.current.value is Screen.Settings })
    }

    @Test
    fun `text typed into the search field stays until Escape clears it`() = runComposeUiTest {
        showContent(createWindow(agreedDataDir(folder.root)))
        // onNode requires the search field to be the only editable node on the main screen.
        val search = onNode(hasSetTextAction())

        search.performTextInput("idea")
        onNodeWithText("idea").assertExists()

        search.performKeyInput { pressKey(Key.Escape) }
        onNodeWithText("idea").assertDoesNotExist()
    }

    @Test
    fun `a key typed in the settings doesn't go to the search`() = runComposeUiTest {
        val window = createWindow(agreedDataDir(folder.root))
        val appWindow = TestWindow()
        showContent(window, appWindow)

        // The settings hotkey, pressed on the test window.
        appWindow.press(navigateToSettings)
        assertTrue(eventually(true) { window.navigator.current.value is Screen.Settings })
        waitForIdle()

        // the window hands a key that nothing handled to its default action for the key's type (ComposeApplicationWindow)
        val typed = KeyEvent(
            java.awt.event.KeyEvent(Canvas(), java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, 'x')
        )
        // No action for KEY_TYPED, or one that gives false, means the key went unhandled rather
        // than to the search.
        assertFalse(appWindow.defaultKeyAction[typed.type]?.invoke(typed) ?: false)
    }
}
