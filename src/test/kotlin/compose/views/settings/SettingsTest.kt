/*
 * Exercises the settings screen and its About card through the real window, on a data directory
 * inside a TemporaryFolder. Most tests open the screen with openSettings, act on nodes picked by
 * position among toggles, text fields or buttons without a caption, and read the outcome back
 * through stored, which builds a new SettingsManagerImpl each time and so sees only what was
 * saved. Several tests seed settings.json, tools.json or files under the data folder before the
 * window opens, so the screen starts from that state. The AppCard tests compose the card alone
 * with hand-supplied composition locals instead of the whole window.
 */
package compose.views.settings

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.agreedDataDir
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import compose.components.DialogTestTags
import compose.components.form.FormFields
import compose.views.settings.components.AppCard
import java.io.File
import navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import statistics.StatisticsServer

/** The settings screen, through the window's real content and managers on a temporary data folder. */
@OptIn(ExperimentalTestApi::class)
class SettingsTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own folder and its own lazy
     * dataDir.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * lazy so agreedDataDir runs on first use; folder.root throws until the rule has created the
     * folder, which an eager initializer would hit.
     */
    private val dataDir by lazy { agreedDataDir(folder.root) }

    /** The settings as the next start reads them. */
    private val stored: SelfSettings get() = SettingsManagerImpl(dataDir).settings.value

    /**
     * Waits until the current screen is a Settings screen, whatever its tab or field, and then for
     * idle, so callers find the rows already composed.
     */
    private fun ComposeUiTest.openSettings(screen: Screen.Settings): ToolboxWindow {
        val window = createWindow(dataDir)
        showContent(window)
        window.navigator.navigate(screen)
        assertTrue(eventually(true) { window.navigator.current.value is Screen.Settings })
        waitForIdle()
        return window
    }

    /** The clickable rows and links without a caption: section headers, links and buttons whose text is hidden. */
    private val blank = hasClickAction() and hasText("", substring = false)

    /** The buttons whose caption is hidden. */
    private val blankButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and hasText("", substring = false)

    /**
     * Indexes count captionless buttons in semantics-tree order; they shift whenever such a button
     * appears or goes, as the separator and cache tests count.
     */
    private fun ComposeUiTest.button(index: Int) = onAllNodes(blankButton)[index]

    /**
     * Fails after 5000 ms if no node matches.
     */
    private fun ComposeUiTest.waitFor(matcher: SemanticsMatcher) =
        waitUntil(5_000) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun `the screen opens the section of the field it names, and the About tab when it is named`() {
        // Each runComposeUiTest block composes a new window, but the three share one data folder.
        runComposeUiTest {
            openSettings(Screen.Settings(highlightedField = FormFields.ShellScripts))
            // the Tools section is open: its three toggles; the Proxy section is closed
            assertEquals(3, onAllNodes(isToggleable()).fetchSemanticsNodes().size)
        }
        runComposeUiTest {
            openSettings(Screen.Settings(highlightedField = FormFields.Proxy))
            // Naming the proxy field opens its section instead, which has a single toggle.
            assertEquals(1, onAllNodes(isToggleable()).fetchSemanticsNodes().size)
        }
        runComposeUiTest {
            openSettings(Screen.Settings(SettingsTabs.About))
            onNodeWithText(Build.version).assertExists()
            onNodeWithText("Third-party software").assertExists()
            // The About tab shows the build version and the third-party link but no toggles.
            assertEquals(0, onAllNodes(isToggleable()).fetchSemanticsNodes().size)
        }
    }

    @Test
    fun `the tools settings changed are still changed at the next start`() {
        // A path inside the temporary folder, compared as plain text once stored.
        val location = File(folder.root, "elsewhere").path
        runComposeUiTest {
            openSettings(Screen.Settings(highlightedField = FormFields.ShellScripts))
            // The first toggle of the Tools section, read back below as
            // tools.updateAllAutomatically.
            onAllNodes(isToggleable())[0].performClick()
            onAllNodes(hasSetTextAction())[0].performTextReplacement(location)
            button(0).performClick() // the path input's apply button
        }
        // These checks run after the first window's block has ended, on what it saved.
        assertTrue(eventually(true) { stored.tools.updateAllAutomatically })
        assertEquals(location, eventually(location) { stored.install_location })
        // A second window on the same folder must show both values again.
        runComposeUiTest {
            openSettings(Screen.Settings(highlightedField = FormFields.ShellScripts))
            onAllNodes(isToggleable())[0].assertIsOn()
            onNodeWithText(location).assertExists()
        }
    }

    @Test
    fun `an install location that ends with a separator is unchanged until it is edited`() = runComposeUiTest {
        // On a Unix system this gives e.g. /tmp/junit1/apps/, a value ending with the separator.
        val location = File(folder.root, "apps").path + File.separator
        // Written before the window opens, so the screen starts with this location.
        File(dataDir, "settings.json").writeText("""{"install_location": "$location"}""")
        openSettings(Screen.Settings(highlightedField = FormFields.ShellScripts))
        // The baseline count of captionless buttons while the value still equals the stored one.
        val unchanged = onAllNodes(blankButton).fetchSemanticsNodes().size

        // Editing swaps the picker link for the apply and reset buttons, so the count rises by
        // two.
        onAllNodes(hasSetTextAction())[0].performTextReplacement(location + "other")

        // the file picker's link gives way to the apply and reset buttons
        assertEquals(unchanged + 2, onAllNodes(blankButton).fetchSemanticsNodes().size)
    }

    @Test
    fun `old builds are measured and, after the confirmation, removed, the current build stays`() = runComposeUiTest {
        // The channel holds an older build 90 with 3000 bytes and the current build 100, which
        // tools.json names as installed.
        val channel = File(dataDir, "apps/writer/release").apply { mkdirs() }
        File(channel, "90").mkdirs()
        File(channel, "90/lib.jar").writeBytes(ByteArray(3000))
        File(channel, "100").mkdirs()
        File(dataDir, "tools.json").writeText("""{"tools": [{"applicationType": "writer", "channelId": "release", "build": "100"}]}""")
        openSettings(Screen.Settings(highlightedField = FormFields.ShellScripts))

        // The screen shows the size of build 90 alone, formatted by humanFileSize(3000, 1); seeing
        // it means the measurement has finished.
        waitFor(hasText(humanFileSize(3000, 1)))
        // The second toggle, then the first captionless button, then the dialog's primary button
        // confirm the removal.
        onAllNodes(isToggleable())[1].performClick()
        button(0).performClick()
        onNodeWithTag(DialogTestTags.primaryButton).performClick()

        // Build 90 must go while 100 stays, since tools.json names it as the current one.
        assertFalse(eventually(false) { File(channel, "90").exists() })
        assertTrue(File(channel, "100").isDirectory)
        // The same steps leave channelHistory stored as 2.
        assertEquals(2, eventually(2) { stored.channelHistory })
    }

    @Test
    fun `shell script commands are added with Enter, a blank one is refused, and removed`() = runComposeUiTest {
        openSettings(Screen.Settings(highlightedField = FormFields.ShellScripts))
        // The third toggle turns shell scripts on, which adds their fields, four text fields in
        // all.
        onAllNodes(isToggleable())[2].performClick()
        waitUntil { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 4 }
        // The third text field takes the explicitly allowed commands.
        val allowed = onAllNodes(hasSetTextAction())[2]

        allowed.performClick()
        // Enter on an empty field shows the error and stores nothing.
        allowed.performKeyInput { pressKey(Key.Enter) }
        onNodeWithText("Cmd must not be empty").assertExists()
        // With text, Enter adds the command, and saving it keeps the shell-scripts switch on.
        allowed.performTextInput("git")
        allowed.performKeyInput { pressKey(Key.Enter) }
        assertEquals(listOf("git"), eventually(listOf("git")) { stored.shellScripts.explicitlyAllowedCommands })
        assertTrue(stored.shellScripts.enabled)

        // Scrolls the clear control into view before clicking it; removing the only command leaves
        // an empty stored list.
        onNodeWithContentDescription("Clear Cmd").performScrollTo().performClick()
        assertEquals(listOf<String>(), eventually(listOf()) { stored.shellScripts.explicitlyAllowedCommands })
    }

    @Test
    fun `the download cache is cleared`() = runComposeUiTest {
        // One 5000-byte file makes the download cache non-empty.
        val downloads = File(dataDir, "downloads").apply { mkdirs() }
        File(downloads, "writer-100.tar.gz").writeBytes(ByteArray(5000))
        openSettings(Screen.Settings(highlightedField = FormFields.ShellScripts))

        // Two captionless buttons show while the cache has content; the second clears it, after
        // which one is left.
        waitUntil(5_000) { onAllNodes(blankButton).fetchSemanticsNodes().size == 2 }
        button(1).performClick()

        // list() returns null if the folder is gone, and the !! turns that into a failure rather
        // than a count of zero.
        assertEquals(0, eventually(0) { downloads.list()!!.size })
        waitUntil(5_000) { onAllNodes(blankButton).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun `a proxy port of letters shows the address error, and the proxy settings are kept`() = runComposeUiTest {
        openSettings(Screen.Settings(highlightedField = FormFields.Proxy))
        // Enabling the proxy and choosing HTTP shows the address field; the texts matched are keys
        // such as proxy.type.http, as the screen shows them.
        onAllNodes(isToggleable())[0].performClick()
        onNodeWithText("proxy.type.http").performClick()
        val address = onNode(hasSetTextAction() and hasText("form.proxy.address.label"))

        // A port with a letter, 80a, brings up the address error at once.
        address.performTextInput("proxy:80a")
        onNodeWithText("proxy.address.required").assertExists()
        address.performTextReplacement("proxy:8080")
        onNodeWithText("proxy.address.required").assertDoesNotExist()
        // a host of several parts or an IPv4 address is valid; a space is not
        address.performTextReplacement("proxy.example.com:8080")
        onNodeWithText("proxy.address.required").assertDoesNotExist()
        address.performTextReplacement("10.0.0.1")
        onNodeWithText("proxy.address.required").assertDoesNotExist()
        address.performTextReplacement("proxy example")
        onNodeWithText("proxy.address.required").assertExists()
        // Ending on a valid address makes it the value saved.
        address.performTextReplacement("proxy:8080")

        // The saved proxy must also keep the enabled switch and the HTTP type chosen above.
        assertEquals("proxy:8080", eventually("proxy:8080") { stored.proxy.address })
        assertTrue(stored.proxy.enabled)
        assertEquals(ProxyType.HTTP, stored.proxy.type)
    }

    @Test
    fun `the internal section keeps the window mode and sends the statistics with a snackbar`() {
        // settings.json enables the internal section before the window opens, so the section is on
        // the screen.
        File(dataDir, "settings.json").writeText("""{"internal": {"enabled": true}}""")
        // Uploads go to a local server whose URL the property carries; finally clears the property
        // and stops the server even when the compose block fails.
        val server = StatisticsServer(File(folder.root, "server")).start()
        System.setProperty("app.statisticsServer", server.uploadUrl)
        try {
            runComposeUiTest {
                openSettings(Screen.Settings())
                // the section headers are the full-width rows without a caption; the Internal one is the last
                val width = onRoot().fetchSemanticsNode().size.width
                // Node widths are compared in pixels with the root's width to find the last
                // full-width captionless row.
                val internalHeader = onAllNodes(blank).fetchSemanticsNodes().indexOfLast { it.size.width == width }
                onAllNodes(blank)[internalHeader].performClick()
                // The section's first toggle, read back after the block as ui.windowMode.
                onAllNodes(isToggleable())[0].performClick()

                // the last link of the section sends the statistics
                // the snackbar's own clock is stopped, so that it stays until it is seen
                mainClock.autoAdvance = false
                // performSemanticsAction calls the click handler directly, with no pointer event.
                onAllNodes(blank).onLast().performSemanticsAction(SemanticsActions.OnClick)
                assertTrue(eventually(true) { server.received.isFile })
                // Up to 100 rounds: each advances the paused clock by one frame and sleeps 20 ms
                // real time, so the upload's result can reach the UI.
                for (frame in 1..100) {
                    if (onAllNodes(hasText("Statistics sent")).fetchSemanticsNodes().isNotEmpty()) break
                    mainClock.advanceTimeByFrame()
                    Thread.sleep(20)
                }
                onNodeWithText("Statistics sent").assertExists()
            }
            // The window mode is checked on disk after the window has closed.
            assertTrue(eventually(true) { stored.ui.windowMode })
            assertTrue(server.received.readText().contains("selfSettings"))
        } finally {
            System.clearProperty("app.statisticsServer")
            server.stop()
        }
    }

    /**
     * Composes AppCard alone with the three locals it reads, then moves the pointer onto the
     * version text before the copy button is looked up.
     */
    private fun ComposeUiTest.showAppCard(osIntegration: com.jetbrains.toolbox.OSIntegrationManager = OSIntegrationManagerImpl()) {
        setContent {
            CompositionLocalProvider(
                LocalOsIntegration provides osIntegration,
                LocalI18n provides i18n,
                LocalStatisticsManager provides StatisticsManagerImpl(dataDir),
            ) {
                AppCard(UpdateInfo())
            }
        }
        // enter(center) sends a pointer enter at the centre of the version text.
        onNodeWithText(Build.version).performMouseInput { enter(center) }
    }

    /**
     * onNode needs exactly one match, so only one clickable node with an empty content description
     * may be on the card.
     */
    private val copyButton = hasClickAction() and hasContentDescription("", substring = false)

    @Test
    fun `the about card's copy button puts the build and the system on the clipboard`() = runComposeUiTest {
        val copied = mutableListOf<String>()
        // Delegates everything to the real manager except setToClipboard, which records the text
        // instead of reaching the system clipboard.
        val osIntegration = object : com.jetbrains.toolbox.OSIntegrationManager by OSIntegrationManagerImpl() {
            override fun setToClipboard(text: String) {
                copied += text
            }
        }
        showAppCard(osIntegration)
        onNode(copyButton).performClick()

        // One copy joins the full name and version with the system text, with nothing in between.
        assertEquals(listOf(Build.applicationFullNameVersion + OS.nameAndVersion), copied)
    }

    @Test
    fun `the copy button's tooltip shows while the pointer moves over it`() = runComposeUiTest {
        showAppCard()
        // The second move, by one pixel, makes a move event over the button once the pointer is
        // already on it.
        onNode(copyButton).performMouseInput { moveTo(center); moveBy(Offset(1f, 1f)) }
        // Advances the paused test clock by 1000 ms so that the tooltip's delay passes.
        mainClock.advanceTimeBy(1000)

        // the tooltip is a popup: a second root
        assertEquals(2, onAllNodes(isRoot()).fetchSemanticsNodes().size)
    }

    @Test
    fun `the third-party list shows the libraries of the build`() = runComposeUiTest {
        val window = openSettings(Screen.Settings(SettingsTabs.About))
        // The link's click navigates to the ThirdParty screen.
        onNodeWithText("Third-party software").performClick()

        assertEquals(Screen.ThirdParty, eventually(Screen.ThirdParty) { window.navigator.current.value })
        waitForIdle()
        onNodeWithText("jsoup").assertExists()
        // Several libraries can share this license, so onFirst picks one of them.
        onAllNodesWithText("Apache License 2.0").onFirst().assertExists()
    }
}
