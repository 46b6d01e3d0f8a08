/*
 * Drives a whole window, built by createWindow over a temporary data folder with ToolArchives
 * serving the feed, through each page of one tool, "ide" on channel "release". Each test adds
 * archives, calls open to refresh the list, install tools and compose a screen, and then clicks
 * nodes. Many captions are hidden, so nodes are found by role, position or test tag. Outcomes are
 * read back from tools.json, the vmoptions file, the application manager's state or
 * TestOsIntegration, and are polled with eventually because saves land later. window is only set
 * by open, so every helper that uses it needs open first.
 */
package compose.views.tools

import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.ToolArchives
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.demo.TestOsIntegration
import com.jetbrains.toolbox.demo.TestWindow
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.agreedDataDir
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import compose.components.form.FormFields
import compose.navigation.Hotkey
import java.awt.event.KeyEvent
import java.io.File
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The pages of a tool (settings, about, other versions, what's new, overview) against the feed stand-in. */
@OptIn(ExperimentalTestApi::class)
class ToolPagesTest {
    /**
     * Gives each test fresh feed, data and home folders.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Lazy because newFolder only works once the rule has created its root, which happens after
     * the fields are initialised.
     */
    private val archives by lazy { ToolArchives(folder.newFolder("feed")) }
    // the informational callouts are seen already: their popups would keep the test from getting idle
    private val dataDir by lazy {
        // These steps run on the first use of dataDir, which every test makes before a window
        // reads the folder.
        agreedDataDir(folder.newFolder("data")).also { dir ->
            InformationalOnboardingSteps.values().forEach(OnboardingManagerImpl(dir)::saveProcessedInformationalStep)
        }
    }
    /**
     * Records what the window opens and what it puts on the clipboard, through os.opened and
     * os.clipboard.
     */
    private val os = TestOsIntegration()
    /**
     * Tests press hotkeys on this window.
     */
    private val appWindow = TestWindow()
    /**
     * Set by open; local and the navigation steps read it.
     */
    private lateinit var window: ToolboxWindow

    /**
     * Stops archives after each test.
     */
    @After
    fun stop() = archives.stop()

    /**
     * Gives the empty string while tools.json is not yet written, so a contains check polled by
     * eventually just stays false until the save lands.
     */
    private fun tools() = File(dataDir, "tools.json").takeIf { it.isFile }?.readText() ?: ""
    private val ide = ApplicationIdAndChannel("ide", "release")
    /**
     * The settings screen of ide on release, which most tests open.
     */
    private val settings = Screen.InstalledToolSettings(ide, false)
    /**
     * Tests check that this file is written only for a changed Xmx or data location, and that
     * revert removes it.
     */
    private val vmOptions get() = File(dataDir, "apps/ide/release/ide.vmoptions")
    /**
     * The first installed tool in the manager's state; only ide is ever installed, so this is its
     * entry, and first throws while none is installed.
     */
    private fun local() = window.applicationManager.state.value.local.first()

    /** Opens the window on [screen] with the feed read and the tools of [installed] installed. */
    private fun ComposeUiTest.open(screen: Screen, vararg installed: String): ToolboxWindow {
        // A new window over the shared data folder, kept in window for the helpers.
        window = createWindow(dataDir, os)
        runBlocking {
            // The refresh fills the remote list from the feed, which the lookup below searches.
            window.applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            installed.forEach { type ->
                val item = window.applicationManager.state.value.remote.first { it.feedItem.applicationType == type }
                // Runs inside runBlocking, so open goes on only after each install call returns.
                window.applicationManager.installApplication(type, item.feedItem.build)
            }
        }
        // the tools list of the main screen never gets idle
        if (screen == Screen.Main) mainClock.autoAdvance = false
        // A registry with nothing restored that accepts every value for saving.
        setContent { window.ToolboxWindowContent(SaveableStateRegistry(emptyMap()) { true }, screen, appWindow) }
        waitForIdle()
        return window
    }

    /**
     * Re-reads the feed so that archives added after open show up as updates.
     */
    private fun refresh() = runBlocking { window.applicationManager.checkForUpdates() }

    /**
     * Matches exactly one node by its semantics id, so a node picked from a fetched list can be
     * acted on.
     */
    private fun ComposeUiTest.node(node: SemanticsNode) = onNode(SemanticsMatcher("node #${node.id}") { it.id == node.id })

    /** The clickable nodes of the view's scrolled content, in order. */
    private fun ComposeUiTest.clickables() =
        onAllNodes(hasClickAction() and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)))
            .fetchSemanticsNodes()

    /**
     * Switches and buttons are found by role because their captions are not usable.
     */
    private val switch = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)
    private val button = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

    /** Expands the configuration section of the settings, whose title is hidden: its header is the widest clickable. */
    private fun ComposeUiTest.expandConfiguration() {
        // maxBy throws on an empty list, so the settings must already be composed.
        node(clickables().maxBy { it.boundsInRoot.width }).performClick()
        waitForIdle()
    }

    /** The input of the settings that shows [text]. */
    private fun ComposeUiTest.input(text: String) =
        node(onAllNodes(hasSetTextAction()).fetchSemanticsNodes().first { it.config[SemanticsProperties.EditableText].text == text })

    // Jobs

    @Test
    fun `a click on an available tool opens its page, whose footer installs it`() = runComposeUiTest {
        // Each add puts one archive of ide into the feed: the version it shows, then the build
        // whose name becomes its install folder.
        archives.add("ide", "1.0", "1.0.1")
        open(Screen.Main)

        onNodeWithTag("Sample ide").performClick()
        // The Main screen's clock doesn't advance by itself, so the page transition needs time
        // moved by hand.
        mainClock.advanceTimeBy(1_000)
        onNodeWithText("Install").performClick()

        // An install ends with the build's product-info.json in its folder under the channel.
        assertTrue(eventually(true) { File(dataDir, "apps/ide/release/1.0.1/product-info.json").isFile })
    }

    @Test
    fun `another version installs from the versions grid next to the installed one`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        archives.add("ide", "1.1", "1.1.0")
        // open installs 1.1.0, as the last check shows, so 1.0.1 is the other version.
        open(Screen.ToolVersions("ide", "Sample ide"), "ide")

        // The Install button inside the grid cell tagged with the build.
        onNode(hasText("Install") and hasAnyAncestor(hasTestTag("1.0.1"))).performClick()

        // A second version of the same channel goes under release-2 and leaves the first in
        // release.
        assertTrue(eventually(true) { File(dataDir, "apps/ide/release-2/1.0.1/product-info.json").isFile })
        assertTrue(File(dataDir, "apps/ide/release/1.1.0/product-info.json").isFile)
    }

    @Test
    fun `what's new of an installed tool shows its notes, and its footer updates it`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        // Installed at 1.0.1, the only build so far; the newer build is added afterwards so that
        // it arrives as an update.
        open(Screen.Main, "ide")
        archives.add("ide", "1.1", "1.1.0")
        refresh()
        // Navigation runs on the UI thread; the screen is built from the installed item's feed
        // entry.
        runOnUiThread { window.navigator.navigate(Screen.WhatsNewInInstalledTool(local().feedItem, ide, false, false)) }
        mainClock.advanceTimeBy(1_000)

        onNodeWithText("Sample ide 1.0").assertExists()
        // the footer's captions are hidden: update, then skip
        node(onAllNodes(button).fetchSemanticsNodes().dropLast(1).last()).performClick()

        // The build saved in tools.json becomes 1.1.0 once the update is installed.
        assertTrue(eventually(true) { tools().contains("\"build\" : \"1.1.0\"") })
    }

    @Test
    fun `skipping the update from what's new keeps it from being offered and goes back`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(Screen.Main, "ide")
        archives.add("ide", "1.1", "1.1.0")
        refresh()
        runOnUiThread { window.navigator.navigate(Screen.WhatsNewInInstalledTool(local().feedItem, ide, false, false)) }
        mainClock.advanceTimeBy(1_000)

        // The last button is the footer's skip.
        node(onAllNodes(button).fetchSemanticsNodes().last()).performClick()

        // Skipping saves the skipped build, goes back to Main and leaves no default update.
        assertTrue(eventually(true) { tools().contains("\"skippedBuild\" : \"1.1.0\"") })
        assertEquals(Screen.Main, eventually(Screen.Main) { window.navigator.current.value })
        assertNull(eventually(null) { local().defaultUpdate })
    }

    @Test
    fun `what's new of an available version, opened from its page, installs it`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        // ide is not installed, so this is the page of an available tool.
        open(Screen.AvailableTool("ide", "Sample ide"))

        onNodeWithText("What's new in 1.0").performClick()
        waitForIdle()
        onNodeWithText("Sample ide 1.0").assertExists()
        onNodeWithText("Install").performClick()

        // Installing from what's new saves the build into tools.json.
        assertTrue(eventually(true) { tools().contains("\"build\" : \"1.0.1\"") })
    }

    @Test
    fun `auto-update is saved, and a refresh then installs the newer build`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")

        // The first switch is auto-update.
        onAllNodes(switch)[0].performClick()
        assertTrue(eventually(true) { tools().contains("\"installAutomatically\" : true") })
        archives.add("ide", "1.1", "1.1.0")
        // With auto-update on, the refresh alone installs 1.1.0, without any click.
        refresh()

        assertTrue(eventually(true) { tools().contains("\"build\" : \"1.1.0\"") })
    }

    @Test
    fun `the quality level chosen lets the channel's updates include that quality`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        // This build is only of EAP quality, so it isn't offered at first.
        archives.add("ide", "1.1", "1.1.0", quality = "EAP")
        open(settings, "ide")
        assertNull(local().defaultUpdate)

        // Choosing EAP offers 1.1.0 and saves the quality.
        onNodeWithText("EAP").performClick()

        assertEquals("1.1.0", eventually("1.1.0") { local().defaultUpdate?.build })
        assertTrue(tools().contains("\"quality\" : \"EAP\""))
    }

    @Test
    fun `holding the major version keeps the next major version from being offered`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")

        // The second switch holds the major version, which is saved by its name, 1.
        onAllNodes(switch)[1].performClick()
        assertTrue(eventually(true) { tools().contains("\"name\" : \"1\"") })
        // 2.0.0 leaves major version 1 and is not offered, while 1.1.0 stays within it and is
        // offered.
        archives.add("ide", "2.0", "2.0.0")
        refresh()
        assertNull(local().defaultUpdate)
        archives.add("ide", "1.1", "1.1.0")
        refresh()

        assertEquals("1.1.0", local().defaultUpdate?.build)
    }

    @Test
    fun `a custom name is saved and shown, and an empty one gives the tool its own name back`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")
        expandConfiguration()

        // The name input is empty while no custom name is set.
        input("").performTextReplacement("My IDE")
        // the name is handed on once typing pauses
        mainClock.advanceTimeBy(1_000)
        assertTrue(eventually(true) { tools().contains("\"customName\" : \"My IDE\"") })
        // Clearing the input saves null, not an empty name.
        input("My IDE").performTextReplacement("")
        mainClock.advanceTimeBy(1_000)

        assertTrue(eventually(true) { tools().contains("\"customName\" : null") })
    }

    @Test
    fun `a disabled channel is offered no update`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")
        archives.add("ide", "1.1", "1.1.0")
        refresh()
        expandConfiguration()

        // The third switch, in the expanded configuration, disables the channel, which withdraws
        // the update offered before.
        onAllNodes(switch)[2].performClick()

        assertTrue(eventually(true) { tools().contains("\"enabled\" : false") })
        assertNull(eventually(null) { local().defaultUpdate })
    }

    @Test
    fun `the shortcut link creates the tool's desktop entry, and a second click removes it`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        // setProperty returns the old home, which finally restores so that later tests see the
        // real one.
        val home = System.setProperty("user.home", folder.newFolder("home").path)
        try {
            open(settings, "ide")
            expandConfiguration()
            // The entry's file is known before it exists; !! fails the test if the state has none.
            val entry = local().scutState.file!!

            // the link's caption is the first commit's own text
            onNodeWithText("fa8jVOqwgVS4gDfQBZE66y6QTMI5Z1lU").performClick()
            // The entry launches the installed build's launcher.sh.
            assertTrue(entry.readText().contains("Exec=\"${File(dataDir, "apps/ide/release/1.0.1/bin/launcher.sh").path}\""))
            // The same link now removes the entry.
            onNodeWithText("fa8jVOqwgVS4gDfQBZE66y6QTMI5Z1lU").performClick()

            assertFalse(entry.exists())
        } finally {
            System.setProperty("user.home", home)
        }
    }

    @Test
    fun `the copy button puts the install location on the clipboard`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")
        expandConfiguration()

        // onNode fails unless exactly one button has a content description, and that button is the
        // copy button.
        onNode(button and SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription)).performClick()

        // The copied path is the folder of the installed build.
        assertEquals(File(dataDir, "apps/ide/release/1.0.1").path, os.clipboard)
    }

    @Test
    fun `run as administrator is kept with the tool`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")

        // Set through the manager, not through the UI.
        window.applicationManager.setRunAsAdmin(local().itemId, true)

        assertTrue(eventually(true) { tools().contains("\"runAsAdmin\" : true") })
    }

    @Test
    fun `an Xmx above the default is set once confirmed, and the launched tool gets it`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")
        expandConfiguration()

        // 750 is the Xmx shown by default; Enter submits the new value.
        input("750").performTextReplacement("2048")
        input("2048").performKeyInput { pressKey(Key.Enter) }
        waitForIdle()
        // Above the default, nothing is written until the confirmation's Use is clicked.
        assertFalse(vmOptions.exists())
        onNodeWithText("Use").performClick()
        assertTrue(eventually(true) { vmOptions.isFile && vmOptions.readText() == "-Xmx2048m\n" })
        // The launched build writes the options it got into tool-data: its default 750, then 2048
        // from the file.
        runBlocking { window.applicationManager.startApplication("ide", "release", emptyList()) }

        val got = File(dataDir, "tool-data/ide/release/vmoptions.txt")
        assertEquals("-Xmx750m\n-Xmx2048m\n", eventually("-Xmx750m\n-Xmx2048m\n") { got.takeIf { it.isFile }?.readText() })
    }

    @Test
    fun `an Xmx up to the default is set without asking, and one that is no number above 0 is not set`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")
        expandConfiguration()

        // 512 is below 750, so it is written at once.
        input("750").performTextReplacement("512")
        input("512").performKeyInput { pressKey(Key.Enter) }
        assertTrue(eventually(true) { vmOptions.isFile && vmOptions.readText() == "-Xmx512m\n" })
        waitForIdle()
        // 0 is no number above 0, so it is refused: the file keeps 512 and no confirmation shows.
        input("512").performTextReplacement("0")
        input("0").performKeyInput { pressKey(Key.Enter) }
        waitForIdle()

        assertEquals("-Xmx512m\n", vmOptions.readText())
        onNodeWithText("Use").assertDoesNotExist()
    }

    @Test
    fun `a new data location is saved with its button, and the launched tool keeps its data there`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")
        expandConfiguration()
        // A fresh folder to move the tool's data to.
        val location = folder.newFolder("elsewhere")

        // The data location input first shows the channel's default tool-data folder.
        input(File(dataDir, "tool-data/ide/release").path).performTextReplacement(location.path)
        // the input's buttons, below it, have hidden captions: save, then cancel
        val path = input(location.path).fetchSemanticsNode()
        // The first button below the input is save; it is scrolled into view before the click.
        node(clickables().first { button.matches(it) && it.positionInRoot.y > path.positionInRoot.y }).performScrollTo().performClick()
        // A new data location is written into the vmoptions file as a tool.data.dir property.
        assertTrue(eventually(true) { vmOptions.isFile && vmOptions.readText() == "-Dtool.data.dir=${location.path}\n" })
        // The launched tool writes launches.txt into its data folder, which is now location.
        runBlocking { window.applicationManager.startApplication("ide", "release", listOf("one")) }

        assertTrue(eventually(true) { File(location, "launches.txt").isFile })
    }

    @Test
    fun `the VM options link opens the tool's VM options file`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")
        expandConfiguration()

        // the link's caption is hidden, which leaves it no width to click on: it stands above the revert link
        val revert = onNodeWithText("Revert").fetchSemanticsNode()
        // The OnClick action is run directly rather than a pointer click; last picks the nearest
        // such clickable above revert.
        node(clickables().last { it.positionInRoot.x == revert.positionInRoot.x && it.positionInRoot.y < revert.positionInRoot.y })
            .performSemanticsAction(SemanticsActions.OnClick)

        // The file is handed to os to open, and it exists afterwards.
        assertEquals(listOf(vmOptions.path), eventually(listOf(vmOptions.path)) { os.opened.toList() })
        assertTrue(vmOptions.isFile)
    }

    @Test
    fun `revert brings back the default Xmx and data location`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")
        // Set through the manager, which writes the vmoptions file before the settings are
        // expanded.
        window.applicationManager.setXmx(local().itemId, "2048")
        assertTrue(eventually(true) { vmOptions.isFile })
        expandConfiguration()

        onNodeWithText("Revert").performScrollTo().performClick()

        // Revert deletes the file and clears the saved Xmx.
        assertFalse(eventually(false) { vmOptions.exists() })
        assertNull(eventually(null) { local().settingsModel.intellij?.xmx })
    }

    @Test
    fun `while shell scripts are off, their link opens the app settings on their field`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")
        expandConfiguration()

        // Shell scripts are off here, so the link leads to the app settings.
        onNodeWithText("Enable shell scripts").performScrollTo().performClick()

        // The app settings arrive with the shell scripts field highlighted.
        assertTrue(eventually(true) { (window.navigator.current.value as? Screen.Settings)?.highlightedField == FormFields.ShellScripts })
    }

    @Test
    fun `while shell scripts are on, the tool's shell script name is saved`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        // Enabled in the saved settings before the window reads them.
        SettingsManagerImpl(dataDir).settings.update { it.copy(shellScripts = it.shellScripts.copy(enabled = true)) }
        open(settings, "ide")
        expandConfiguration()

        // The shell script name input starts with the tool's type.
        input("ide").performTextReplacement("my-ide")
        mainClock.advanceTimeBy(1_000)

        assertTrue(eventually(true) { tools().contains("\"shellScript\" : \"my-ide\"") })
    }

    @Test
    fun `the about tab shows logs, or tells that there are none, and opens the links`() = runComposeUiTest {
        archives.add("ide", "1.0", "1.0.1")
        open(settings, "ide")
        // Ctrl+Tab moves to the about tab.
        appWindow.press(Hotkey(KeyEvent.VK_CONTROL, KeyEvent.VK_TAB))
        waitForIdle()

        // the snackbar goes by itself after a while: the clock runs frame by frame until it shows
        mainClock.autoAdvance = false
        // onNode requires this logs button to be the only button in the scrolled content; the
        // first click finds no logs.
        onNode(button and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))).performClick()
        // Fails if the message has not shown within five seconds.
        waitUntil(5_000) {
            mainClock.advanceTimeByFrame()
            onAllNodes(hasText("No logs of Sample ide were found")).fetchSemanticsNodes().isNotEmpty()
        }
        // Writes a log where the about tab looks for logs, so the second click opens it.
        val log = File(dataDir, "tool-data/ide/release/logs/tool.log").apply { parentFile.mkdirs(); writeText("started") }
        onNode(button and hasAnyAncestor(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))).performClick()
        assertEquals(listOf(log.path), eventually(listOf(log.path)) { os.opened.toList() })
        // the links' captions are hidden: the homepage, then the other versions
        node(clickables()[2]).performClick()
        // The homepage link hands its address to os.
        assertEquals("https://example.com/ide", os.opened.last())
        node(clickables()[3]).performClick()

        assertTrue(eventually(true) { window.navigator.current.value is Screen.ToolVersions })
    }
}
