/*
 * Composes two onboarding callouts directly, with the locals they read supplied: translations, an
 * OnboardingManagerImpl on a temporary folder, and a TestWindow whose shortcuts the callouts
 * register. A callout is dismissed by its button or by the back hotkey. The manager's processed
 * and unprocessed steps are then checked, both in memory and through a second manager on the same
 * folder. The clickable-node count shows how many callouts are visible.
 */
package compose.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.demo.TestWindow
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import compose.navigation.navigateBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** Callout dismissal: a dismissed onboarding callout goes away and its step is stored as processed. */
@OptIn(ExperimentalTestApi::class)
class CalloutTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * One window per test instance. It receives the shortcuts the callouts register, which the
     * escape test then presses.
     */
    private val window = TestWindow()

    /**
     * Both callouts are composed at once. Only the one for the first unprocessed step shows, as
     * the single clickable node in the first test demonstrates.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.showCallouts(manager: OnboardingManagerImpl) {
        setContent {
            CompositionLocalProvider(
                LocalI18n provides i18n,
                LocalOnboardingManager provides manager,
                LocalApplicationWindow provides window,
            ) {
                AvailableToolsCallout()
                FirstIDEInstalledCallout()
            }
        }
        waitForIdle()
    }

    @Test
    fun `the confirm button dismisses the callout and the next one of its context shows`() = runComposeUiTest {
        val manager = OnboardingManagerImpl(folder.root)
        showCallouts(manager)
        // On a new folder only the AvailableTools callout shows, with its one confirm button.
        onAllNodes(hasClickAction()).assertCountEquals(1)

        // This is the first callout's confirm button; its click marks the step as processed.
        onAllNodes(hasClickAction())[0].performClick()
        waitForIdle()

        // The step is stored by id, and only FirstIDEInstalled remains unprocessed.
        assertEquals(setOf(InformationalOnboardingSteps.AvailableTools.id), manager.processedInformationalSteps.value)
        assertEquals(listOf(InformationalOnboardingSteps.FirstIDEInstalled), manager.unprocessedInformationalSteps.value)
        // The next callout has taken the place of the dismissed one, so there is still one button.
        onAllNodes(hasClickAction()).assertCountEquals(1)
        // A new manager reads the processed set from disk, so the dismissal was saved and not only
        // kept in memory.
        assertEquals(
            setOf(InformationalOnboardingSteps.AvailableTools.id),
            OnboardingManagerImpl(folder.root).processedInformationalSteps.value,
        )
    }

    @Test
    fun `escape dismisses the callout`() = runComposeUiTest {
        val manager = OnboardingManagerImpl(folder.root)
        showCallouts(manager)

        // navigateBack acts as escape: it runs the shortcut the visible callout registered in the
        // TestWindow.
        window.press(navigateBack)
        waitForIdle()

        assertTrue(InformationalOnboardingSteps.AvailableTools.id in manager.processedInformationalSteps.value)
    }

    @Test
    fun `no callout shows once every step is processed, until a reset`() = runComposeUiTest {
        val manager = OnboardingManagerImpl(folder.root)
        // Marking every step as processed finishes informational onboarding. The next line checks
        // this through a new manager built on the folder.
        InformationalOnboardingSteps.values().forEach(manager::saveProcessedInformationalStep)
        assertTrue(OnboardingManagerImpl(folder.root).informationalOnboardingFinished.value)
        showCallouts(manager)
        // With nothing left to show, no callout button exists.
        onAllNodes(hasClickAction()).assertCountEquals(0)

        // reset alone makes a callout show again; the content is not set a second time.
        manager.reset()
        waitForIdle()

        onAllNodes(hasClickAction()).assertCountEquals(1)
    }
}
