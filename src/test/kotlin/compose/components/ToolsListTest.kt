/*
 * Exercises the Tools tab of the main window against a local feed of tool archives. The `open`
 * helper reads the feed, installs the requested tools and only then shows the UI, with the test
 * clock advancing only on request. Results are checked on disk: tools.json, the apps and tool-data
 * folders, and the stored display flags read through fresh managers. Some tests compose a single
 * dialog alone, and one calls the licence day count directly.
 */
package compose.components

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.datamodel.ActiveEvaluationLicense
import com.jetbrains.toolbox.datamodel.ExpiredEvaluationLicense
import com.jetbrains.toolbox.datamodel.LicenseState
import com.jetbrains.toolbox.datamodel.NoLicense
import com.jetbrains.toolbox.ToolArchives
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.TestWindow
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.agreedDataDir
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.navigation.Hotkey
import compose.navigation.dragDown
import compose.navigation.hideAvailableTools
import java.awt.event.KeyEvent
import java.io.File
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The Tools tab of the main screen against the feed stand-in. */
@OptIn(ExperimentalTestApi::class)
class ToolsListTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Lazy, because property initializers run before the TemporaryFolder rule creates its root,
     * and newFolder would fail then.
     */
    private val archives by lazy { ToolArchives(folder.newFolder("feed")) }
    // the informational callouts are seen already: their popups would keep the test from getting idle
    private val dataDir by lazy {
        agreedDataDir(folder.newFolder("data")).also { dir ->
            InformationalOnboardingSteps.values().forEach(OnboardingManagerImpl(dir)::saveProcessedInformationalStep)
        }
    }

    @After
    fun stop() = archives.stop()

    /**
     * Matches nodes whose semantics role is Button, whatever their text.
     */
    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    /**
     * Yields an empty string while tools.json does not exist yet, so polling with contains sees
     * false instead of throwing.
     */
    private fun tools() = File(dataDir, "tools.json").takeIf { it.isFile }?.readText() ?: ""

    /** Opens the main screen on the data folder with the feed read, and the tools of [installed] installed. */
    private fun ComposeUiTest.open(vararg installed: String, appWindow: TestWindow = TestWindow()): ToolboxWindow {
        val window = createWindow(dataDir)
        runBlocking {
            // The refresh fills the remote list from the feed; each requested type must be in it,
            // or first() throws, and is installed at the build the feed offers.
            window.applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            installed.forEach { type ->
                val item = window.applicationManager.state.value.remote.first { it.feedItem.applicationType == type }
                window.applicationManager.installApplication(type, item.feedItem.build)
            }
        }
        // With auto-advance off, frames and delays run only when the test moves the clock; the
        // manual-tool test relies on this when it advances time to see the new button.
        mainClock.autoAdvance = false
        showContent(window, appWindow)
        return window
    }

    @Test
    fun `an available tool is installed with its button and moves to the installed tools`() = runComposeUiTest {
        archives.add("editor", "2.0", "2.0.5")
        open()

        // The only clickable node under the tool's tagged row is its install button.
        onNode(hasClickAction() and hasAnyAncestor(hasTestTag("Sample editor"))).performClick()

        // tools.json records the installed build, and the archive is unpacked under
        // apps/editor/release/<build>.
        assertTrue(eventually(true) { tools().contains("\"build\" : \"2.0.5\"") })
        assertTrue(File(dataDir, "apps/editor/release/2.0.5/product-info.json").isFile)
    }

    @Test
    fun `a click on an installed tool launches it`() = runComposeUiTest {
        archives.add("editor", "2.0", "2.0.5")
        open("editor")

        onNodeWithTag("Sample editor").performClick()

        // A launch leaves launches.txt in the tool's data folder, which the test takes as proof
        // the tool ran.
        assertTrue(eventually(true) { File(dataDir, "tool-data/editor/release/launches.txt").isFile })
    }

    @Test
    fun `a newer archive in the feed shows as an update, which a click installs`() = runComposeUiTest {
        archives.add("editor", "2.0", "2.0.5")
        val window = open("editor")
        // The newer archive is added after install, and checkForUpdates re-reads the feed so the
        // row offers 2.1.0.
        archives.add("editor", "2.1", "2.1.0")
        runBlocking { window.applicationManager.checkForUpdates() }

        onNodeWithText("2.12.1.0").performClick()

        assertTrue(eventually(true) { tools().contains("\"build\" : \"2.1.0\"") })
    }

    @Test
    fun `the uninstall dialog uninstalls on confirmation and keeps the tool when cancelled`() = runComposeUiTest {
        archives.add("editor", "2.0", "2.0.5")
        // No main screen is shown here; the tool is installed through the manager and the dialog
        // is composed alone with the locals it reads.
        val window = createWindow(dataDir)
        runBlocking {
            window.applicationManager.checkForUpdates()
            window.applicationManager.installApplication("editor", "2.0.5")
        }
        // A non-null value shows the dialog; both callbacks reset it to null, hiding it again.
        val info = mutableStateOf<ToolUninstallInfo?>(ToolUninstallInfo("Sample editor", "editor", "release"))
        setContent {
            CompositionLocalProvider(
                LocalApplicationManager provides window.applicationManager,
                LocalStatisticsManager provides window.statisticsManager,
                LocalI18n provides i18n,
            ) { UninstallToolDialog(info.value, { info.value = null }, { info.value = null }) }
        }

        // The secondary button cancels, so the tool must still be listed; the dialog is then
        // reopened and confirmed with the primary button.
        onNodeWithTag(DialogTestTags.secondaryButton).performClick()
        assertTrue(tools().contains("editor"))

        info.value = ToolUninstallInfo("Sample editor", "editor", "release")
        onNodeWithTag(DialogTestTags.primaryButton).performClick()
        assertTrue(eventually(true) { !tools().contains("editor") })
        // Uninstall removes both the tools.json entry and the installed folder.
        assertFalse(eventually(false) { File(dataDir, "apps/editor/release").exists() })
    }

    @Test
    fun `the drag hotkey moves the selected tool down, and the order is kept`() = runComposeUiTest {
        archives.add("editor", "2.0", "2.0.5")
        archives.add("ide", "1.0", "1.0.1")
        val appWindow = TestWindow()
        open("editor", "ide", appWindow = appWindow)

        // Down moves the selection onto the first installed tool, editor; dragDown then moves it
        // below ide.
        appWindow.press(Hotkey(KeyEvent.VK_DOWN))
        waitForIdle()
        appWindow.press(dragDown)

        // Success needs ide to be present and to appear before editor in tools.json, which shows
        // the new order was saved.
        assertTrue(eventually(true) { tools().indexOf("\"ide\"") in 0 until tools().indexOf("\"editor\"") })
    }

    @Test
    fun `the available tools fold with their hotkey, and stay folded at the next start`() = runComposeUiTest {
        archives.add("editor", "2.0", "2.0.5")
        val appWindow = TestWindow()
        open(appWindow = appWindow)

        appWindow.press(hideAvailableTools)

        assertFalse(eventually(false) { StorageManagerImpl(dataDir).storage.value.displayAvailableTools })
    }

    @Test
    fun `a click on the available tools' header folds them, the next unfolds them, and each is kept`() = runComposeUiTest {
        archives.add("editor", "2.0", "2.0.5")
        open()
        // The header is the clickable sibling of the tool's tagged row; its node id is kept
        // because once folded the row is gone and the sibling lookup would fail.
        val id = onNode(hasClickAction() and hasAnySibling(hasTestTag("Sample editor"))).fetchSemanticsNode().id
        val header = onNode(SemanticsMatcher("the available tools' header") { it.id == id })

        header.performClick()
        assertFalse(eventually(false) { StorageManagerImpl(dataDir).storage.value.displayAvailableTools })
        header.performClick()
        assertTrue(eventually(true) { StorageManagerImpl(dataDir).storage.value.displayAvailableTools })
    }

    @Test
    fun `a manually installed tool shows its description, and offers its uninstall once its evaluation has expired`() = runComposeUiTest {
        // A tool folder holding only product-info.json; the property points at its parent
        // directory and is cleared in finally so later tests don't see it.
        val tool = folder.newFolder("manual", "editor")
        File(tool, "product-info.json").writeText(
            """{"applicationType":"editor","name":"Manual editor","version":"1.0","build":"1.0.1","description":"<p>Edits <b>text</b></p>"}"""
        )
        System.setProperty("app.manualToolsDir", tool.parent)
        try {
            val window = open()
            // the uninstall button's caption is hidden: the row's button with a text
            val uninstall = hasAnyAncestor(hasTestTag("Manual editor")) and button and SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
            // The HTML description is shown as plain text, so "<p>Edits <b>text</b></p>" appears
            // as "Edits text".
            onNodeWithText("Edits text").assertExists()
            onNode(uninstall).assertDoesNotExist()

            (window.applicationManager as ApplicationManagerImpl).localState.value = LicenseState(ExpiredEvaluationLicense)
            // the model is published again on the manager's own thread
            assertTrue(eventually(true) { window.applicationManager.state.value.manual.first().promoteUninstall })
            // Auto-advance is off, so the clock is moved to let the new model recompose before and
            // after the click.
            mainClock.advanceTimeBy(1_000)
            onNode(uninstall).performClick()
            mainClock.advanceTimeBy(1_000)

            onNodeWithTag(DialogTestTags.primaryButton).assertExists()
        } finally {
            System.clearProperty("app.manualToolsDir")
        }
    }

    @Test
    fun `an evaluation counts the days left up to its end, and none once it has ended`() {
        val now = kotlin.time.Clock.System.now()

        // Sixty hours is two and a half days, and the count gives 3, so part of a day counts as a
        // whole day; an end one hour past gives 0, as does having no licence.
        assertEquals(3, getLicenseRemainingDays(ActiveEvaluationLicense(now + 60.hours)))
        assertEquals(0, getLicenseRemainingDays(ActiveEvaluationLicense(now - 1.hours)))
        assertEquals(0, getLicenseRemainingDays(NoLicense))
    }

    @Test
    fun `typing into the search field leaves the tools that match`() = runComposeUiTest {
        // Names are set explicitly so that filtering works on them; "edit" matching "Sample
        // Editor" shows the match ignores case.
        archives.add("editor", "2.0", "2.0.5", name = "Sample Editor")
        archives.add("ide", "1.0", "1.0.1", name = "Sample IDE")
        open("editor", "ide")

        onNode(hasSetTextAction()).performTextInput("edit")

        onNodeWithTag("Sample Editor").assertExists()
        onNodeWithTag("Sample IDE").assertDoesNotExist()
    }
}
