/*
 * Checks which screen a window opens on for a given data folder, and that saved settings survive
 * into a new manager. Each firstScreen call builds a new window in its own compose test. So the
 * order of the checks follows the state written to disk between them: no onboarding, then
 * onboarding done, then the agreement accepted.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.ThemeManagerImpl
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import java.io.File
import kotlinx.coroutines.flow.update
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

@OptIn(ExperimentalTestApi::class)
class StartTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * screen is assigned inside the compose block and read after runComposeUiTest returns.
     * lateinit makes the read throw if the block never assigned it.
     */
    private fun firstScreen(dataDir: File): Screen {
        lateinit var screen: Screen
        runComposeUiTest {
            val window = createWindow(dataDir)
            showContent(window)
            screen = window.navigator.current.value
        }
        return screen
    }

    @Test
    fun `a new data folder starts on onboarding, then the agreement, then the main screen`() {
        val dataDir = folder.root
        // A bare temporary folder counts as a first start.
        assertEquals(Screen.Onboarding, firstScreen(dataDir))

        OnboardingManagerImpl(dataDir).technicalOnboardingFinished.value = true
        // With onboarding finished but no agreement accepted, the agreement screen comes next.
        assertEquals(Screen.EndUserAgreement, firstScreen(dataDir))

        EndUserAgreementManagerImpl(dataDir).accepted = true
        assertEquals(Screen.Main, firstScreen(dataDir))
    }

    @Test
    fun `a setting changed and saved is there at the next start`() {
        // update both changes the value and persists it; the manager is then dropped, as at
        // program exit.
        SettingsManagerImpl(folder.root).settings.update { it.copy(ui = it.ui.copy(theme = Theme.Dark)) }

        // This is a new manager on the same folder, so the dark theme can only come from the saved
        // file.
        val settingsManager = SettingsManagerImpl(folder.root)
        assertEquals(Theme.Dark, settingsManager.settings.value.ui.theme)
        // ThemeManagerImpl derives isDarkTheme from the settings it is given.
        assertTrue(ThemeManagerImpl(settingsManager).isDarkTheme)
    }
}
