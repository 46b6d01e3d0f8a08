/*
 * Drives the window's navigator, both through hotkeys pressed on a TestWindow and through direct
 * calls. It checks where navigation lands, what is remembered as the previous screen, and what
 * reaches storage. agreedDataDir makes the window open on the main screen. Tests that start on a
 * bare folder begin on onboarding instead.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.navigation.navigateBack
import compose.navigation.navigateToSettings
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

@OptIn(ExperimentalTestApi::class)
class NavigationTest {
    @get:Rule
    val folder = TemporaryFolder()


    @Test
    fun `hotkeys open the settings and go back, registered once`() = runComposeUiTest {
        val window = createWindow(agreedDataDir(folder.root))
        val appWindow = TestWindow()
        showContent(window, appWindow)

        // press fails if the content has not registered this hotkey, so it also checks that
        // showContent registered its shortcuts.
        appWindow.press(navigateToSettings)
        assertTrue(eventually(true) { window.navigator.current.value is Screen.Settings })
        assertEquals(Screen.Main, eventually(Screen.Main) { window.navigator.previousScreen.value })
        waitForIdle()
        // The count of exactly one shows that recomposing for the new screen did not register the
        // settings hotkey a second time.
        assertEquals(1, appWindow.shortcuts.count { it.hotkey == navigateToSettings })

        appWindow.press(navigateBack)
        assertEquals(Screen.Main, eventually(Screen.Main) { window.navigator.current.value })
    }

    @Test
    fun `a changed tab is stored`() = runComposeUiTest {
        val window = createWindow(agreedDataDir(folder.root))
        showContent(window)

        // changeTab updates mainPageTab at once; the saved copy follows later, which is why it is
        // polled.
        window.navigator.changeTab(Tab.Projects)

        assertEquals(Tab.Projects, window.navigator.mainPageTab)
        // A fresh StorageManagerImpl reads from the folder, so this checks what was written to
        // disk and not the navigator's memory.
        val stored = eventually(Tab.Projects) { StorageManagerImpl(folder.root).storage.value.selectedMainPageTab }
        assertEquals(Tab.Projects, stored)
    }

    @Test
    fun `the onboarding screen can only be left by force`() = runComposeUiTest {
        // The folder has no finished onboarding, so the window starts on the onboarding screen.
        val window = createWindow(folder.root)
        showContent(window)
        val navigator = window.navigator

        // Neither a plain navigate nor back may move away from onboarding. waitForIdle lets any
        // pending change settle before the check.
        navigator.navigate(Screen.Settings())
        navigator.back()
        waitForIdle()
        assertEquals(Screen.Onboarding, eventually(Screen.Onboarding) { navigator.current.value })

        // With force set, the same navigate is obeyed.
        navigator.navigate(Screen.Settings(), force = true)
        assertTrue(eventually(true) { navigator.current.value is Screen.Settings })
    }
}
