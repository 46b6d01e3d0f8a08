/*
 * Starts the full window on a data folder prepared so that the main screen opens and the
 * kitchen-sink gallery is allowed. It presses the gallery hotkey through the test window, then
 * clicks a form field's button in the gallery. It checks that the settings screen opens with that
 * field highlighted. Navigator state is polled, because it is not updated on the test thread.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import compose.components.form.FormFields
import compose.navigation.navigateToKitchenSink
import kotlinx.coroutines.flow.update
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

@OptIn(ExperimentalTestApi::class)
class KitchenSinkTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun `the kitchen sink hotkey opens the gallery, whose field buttons open the settings on that field`() = runComposeUiTest {
        val dataDir = folder.root
        // These three writes go to disk before the window is created, and the window reads them at
        // creation. Without them it would open on onboarding, or it would lack the hotkey.
        OnboardingManagerImpl(dataDir).technicalOnboardingFinished.value = true
        EndUserAgreementManagerImpl(dataDir).accepted = true
        SettingsManagerImpl(dataDir).settings.update { it.copy(internal = it.internal.copy(allowKitchenSink = true)) }
        val window = createWindow(dataDir)
        val appWindow = TestWindow()
        showContent(window, appWindow)

        appWindow.press(navigateToKitchenSink)
        // The screen change is published later, so it is polled with eventually instead of being
        // read once.
        assertEquals(Screen.KitchenSink, eventually(Screen.KitchenSink) { window.navigator.current.value })
        waitForIdle()
        // The gallery can be taller than the window, so the button is scrolled into view before
        // the click.
        onNodeWithText(FormFields.Proxy.readableName).performScrollTo().performClick()

        val settings = eventually(true) { window.navigator.current.value is Screen.Settings }
        assertEquals(true, settings)
        // The cast is safe here because the line above waited until the current screen is
        // Settings.
        assertEquals(FormFields.Proxy, (window.navigator.current.value as Screen.Settings).highlightedField)
    }
}
