/*
 * Covers the screens through which managers ask the user something: a tool's licence, an install
 * proposal from the feed and an organization configuration offer. Requests start in the
 * background, and the test waits for the screen, answers it and checks both the answer and the
 * return to Main. The proposal and offer tests call each check twice to prove nothing is shown
 * again. The offer test also rebuilds the managers from disk to prove an accepted configuration
 * persists. The last test composes ProposeEnterpriseConfig alone, with its locals provided by
 * hand.
 */
package compose.views

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.agreedDataDir
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManagerImpl
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.manager.StorageManagerImpl
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import navigation.LocalNavigator
import navigation.NavigatorImpl
import navigation.Screen
import org.junit.Assert.assertEquals
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.ToolArchives
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.xnap.commons.i18n.I18nFactory
import organization.OrganizationServer

@OptIn(ExperimentalTestApi::class)
class ProposalsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun `a licence asked for by the application manager is answered on its screen`() = runComposeUiTest {
        val window = createWindow(agreedDataDir(folder.root))
        showContent(window)
        val applicationManager = window.applicationManager

        // Each round uses a different build, "2.true" then "2.false", so the second screen cannot
        // be mistaken for the first.
        for (accept in listOf(true, false)) {
            val tool = ToolAndItem("editor", "2.$accept", "<p>Terms of the editor</p>")
            // The request suspends until the user answers, so it runs as a coroutine in the
            // manager's scope while the test drives the UI.
            val answer = applicationManager.async { applicationManager.requestLicenseAgreement(tool) }
            waitUntil(5_000) { onAllNodesWithText("Terms of the editor").fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("editor 2.$accept").assertExists()

            onNodeWithText(if (accept) "Accept" else "Decline").performClick()

            // The awaited answer must match the button pressed, within five seconds.
            assertEquals(accept, runBlocking { withTimeout(5_000) { answer.await() } })
            assertEquals(Screen.Main, eventually(Screen.Main) { window.navigator.current.value })
        }
    }

    @Test
    fun `a proposal of the feed shows once, and its install button installs the build`() = runComposeUiTest {
        val archives = ToolArchives(folder.newFolder("feed"))
        try {
            archives.add("editor", "2.1", "2.1.5")
            // proposals.txt names the archive to propose; the feed must be read first, so that
            // check() can match it to a remote item.
            File(archives.dir, "proposals.txt").writeText("editor-2.1.5.zip\n")
            val window = createWindow(agreedDataDir(folder.newFolder("data")))
            // Manual clock: after the navigation, a frame is advanced so the proposal screen is
            // drawn before its text is looked up.
            mainClock.autoAdvance = false
            showContent(window)
            val feedjetManager = window.feedjetManager as FeedjetManagerImpl
            runBlocking { window.applicationManager.checkForUpdates(); feedjetManager.check() }

            eventually(true) { window.navigator.current.value is Screen.ProposeInstall }
            mainClock.advanceTimeByFrame()
            onNodeWithText("Sample editor 2.1").assertExists()
            onNodeWithText("Install").performClick()
            assertTrue(eventually(true) { window.applicationManager.state.value.local.any { it.feedItem.build == "2.1.5" } })

            assertEquals(Screen.Main, eventually(Screen.Main) { window.navigator.current.value })
            // A second check after the install must not navigate again, so the proposal shows only
            // once.
            runBlocking { feedjetManager.check() }
            assertEquals(Screen.Main, window.navigator.current.value)
        } finally {
            archives.stop()
        }
    }

    @Test
    fun `the organization server's offer shows once, and an accepted one is kept across a restart`() = runComposeUiTest {
        val organization = OrganizationServer("m1", "max@org.example.test", "Max Member").start()
        // The invitation manager finds the organization server through this property; finally
        // clears it and stops the server.
        System.setProperty("app.organizationServer", organization.url)
        try {
            val dataDir = agreedDataDir(folder.root)
            val window = createWindow(dataDir)
            mainClock.autoAdvance = false
            showContent(window)
            val inviteManager = window.enterpriseInviteManager as EnterpriseInvitationManagerImpl
            runBlocking { inviteManager.check() }

            eventually(true) { window.navigator.current.value is Screen.ProposeEnterpriseConfig }
            mainClock.advanceTimeByFrame()
            onNodeWithText(organization.url).assertExists()
            onNodeWithText("Accept").performClick()
            assertEquals(Screen.Main, eventually(Screen.Main) { window.navigator.current.value })
            // A second check after accepting must stay on Main.
            runBlocking { inviteManager.check() }
            assertEquals(Screen.Main, window.navigator.current.value)

            // Fresh managers on the same folder act as a restart; the accepted URL must be the
            // stored machine config.
            val restarted = EnterpriseConfigManagerImpl(dataDir)
            assertEquals(TbeMachineConfig(organization.url), restarted.machineConfig.value)
            var offers = 0
            val restartedInvites = EnterpriseInvitationManagerImpl(restarted)
            // The callback counts offers; zero after check() shows an accepted configuration is
            // not offered again.
            restartedInvites.candidateUserConfig { offers++ }
            runBlocking { restartedInvites.check() }
            assertEquals(0, offers)
        } finally {
            System.clearProperty("app.organizationServer")
            organization.stop()
        }
    }

    @Test
    fun `an accepted organization configuration becomes this machine's, a declined one does not`() = runComposeUiTest {
        val manager = EnterpriseConfigManagerImpl(folder.root)
        val suggestion = ToolboxEnterpriseMachineConfigSuggestion("http://127.0.0.1:8240")
        // The navigator only needs to exist for the composable to work; the screen is composed
        // without the main window.
        val navigator = NavigatorImpl(Screen.Main, StorageManagerImpl(folder.root))
        setContent {
            CompositionLocalProvider(
                LocalI18n provides I18nFactory.getI18n(ToolboxWindow::class.java),
                LocalNavigator provides navigator,
                LocalEnterpriseConfigManager provides manager,
            ) {
                ProposeEnterpriseConfig(suggestion)
            }
        }

        onNodeWithText("Decline").performClick()
        // Declining leaves no machine config; accepting then stores the suggested URL as the
        // machine's config.
        assertEquals(null, manager.machineConfig.value)

        onNodeWithText("Accept").performClick()
        assertEquals(TbeMachineConfig("http://127.0.0.1:8240"), manager.machineConfig.value)
    }
}
