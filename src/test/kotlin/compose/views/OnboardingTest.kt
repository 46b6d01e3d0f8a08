/*
 * Runs a first start on an empty data folder: choosing German on the language step must be saved,
 * and the next step must show the agreement.
 */
package compose.views

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.demo.showContent
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

@OptIn(ExperimentalTestApi::class)
class OnboardingTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun `the first run's language step sets the locale, then the agreement follows`() = runComposeUiTest {
        showContent(createWindow(folder.root))

        // The first click opens the language choice, currently English, and the second picks
        // German.
        onNodeWithText("English").performClick()
        onNodeWithText("Deutsch").performClick()
        // Read through a fresh settings manager, so the locale must have been saved to disk.
        assertEquals(Locale.GERMAN, eventually(Locale.GERMAN) { SettingsManagerImpl(folder.root).settings.value.ui.locale })

        // The step's continue button has a blank caption and is the only clickable node that
        // matches.
        onNode(hasClickAction() and hasText("", substring = false)).performClick()
        waitForIdle()
        onNodeWithText("Accept").assertExists()
    }
}
