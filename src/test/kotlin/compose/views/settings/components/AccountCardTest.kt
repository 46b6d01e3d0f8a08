/*
 * Tests the account card and the organization flows against local sign-in and organization
 * servers. The servers start as the test instance is built and stop after every test; the managers
 * are lazy so that they are built on the temporary folder only after the rule creates it. show
 * composes AccountCard with the real managers as composition locals, and a TestOsIntegration
 * records opened URLs and clipboard text; with followLogins off, a test finishes a login itself by
 * calling browse on the last opened URL. Outcomes are read from the screen and from a new
 * AccountManagerImpl on the same folder, which sees only the saved accounts.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.TestOsIntegration
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.agreedDataDir
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import compose.components.DialogTestTags
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.xnap.commons.i18n.I18nFactory
import organization.OrganizationServer
import signin.SignInServer

/** The settings' account card and the organization, with the sign-in and organization servers' stand-ins. */
@OptIn(ExperimentalTestApi::class)
class AccountCardTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * JUnit builds a test instance per test, so every test gets fresh servers with these accounts.
     */
    private val server = SignInServer("u1", "ann@example.test", "Ann Example").start()
    private val organization = OrganizationServer("m1", "max@org.example.test", "Max Member").start()
    private val os = TestOsIntegration()
    /**
     * lazy because folder.root throws until the rule has created the folder; the manager opens
     * login pages through os.openUrl.
     */
    private val accountManager by lazy { AccountManagerImpl(folder.root, server.url, os::openUrl) }
    /**
     * Shared by show and organizationConfig, so a config applied here is the one the card sees.
     */
    private val enterpriseConfigManager by lazy { EnterpriseConfigManagerImpl(folder.root) }
    /**
     * Passed to AccountCard, which sets it when a login is cancelled.
     */
    private val loginCanceled = mutableStateOf(false)

    @After
    fun stop() {
        server.stop()
        organization.stop()
    }

    /** Composes [content] (the account card) with the real managers on the test's data folder. */
    private fun ComposeUiTest.show(content: @Composable () -> Unit = { AccountCard(loginCanceled) }) = setContent {
        // The account and enterprise managers provided are the same instances the tests query
        // afterwards.
        CompositionLocalProvider(
            LocalI18n provides I18nFactory.getI18n(ToolboxWindow::class.java),
            LocalAccountManager provides accountManager,
            LocalStatisticsManager provides StatisticsManagerImpl(folder.root),
            LocalEnterpriseConfigManager provides enterpriseConfigManager,
            LocalOsIntegration provides os,
        ) { content() }
    }

    /** The links and buttons of the card part tagged [tag], in order; the hidden captions leave most of them blank. */
    private fun ComposeUiTest.clickables(tag: String) =
        onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag(tag))).fetchSemanticsNodes().indices.map {
            // Each node is looked up again by index with the same matcher; the count is taken
            // once, so a node that appears later shifts what an index means.
            onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag(tag)))[it]
        }

    /**
     * Runs the OnClick action directly, without a pointer event.
     */
    private fun SemanticsNodeInteraction.click() = performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Fails after 5000 ms if the text never appears.
     */
    private fun ComposeUiTest.waitFor(text: String) =
        waitUntil(5_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun ComposeUiTest.waitForTag(tag: String) =
        waitUntil(5_000) { onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().isNotEmpty() }

    /** Does what the browser does with a login page (choosing [account] where the service asks): follows it back to the program. */
    private fun browse(url: String, account: String? = null) =
        (URL(url + (account?.let { "&account=$it" } ?: "")).openConnection() as HttpURLConnection).responseCode

    /**
     * Returns the config for the organization server and also applies the matching suggestion to
     * enterpriseConfigManager.
     */
    private fun organizationConfig() = TbeMachineConfig(organization.url).also {
        enterpriseConfigManager.applyConfig(ToolboxEnterpriseMachineConfigSuggestion(organization.url))
    }

    @Test
    fun `logging in from the anonymous card shows the account`() = runComposeUiTest {
        show()
        // Index 0 of the anonymous part logs in; followLogins is left on here, so the login
        // completes without browse.
        clickables(AccountCardTestTags.anonymous)[0].click()

        waitFor("Ann Example")
        onNodeWithText("ann@example.test").assertExists()
    }

    @Test
    fun `the register link is recorded`() = runComposeUiTest {
        show()
        // Index 1 is the register link; the event must reach events.log in the data folder at
        // once.
        clickables(AccountCardTestTags.anonymous)[1].click()

        assertTrue(File(folder.root, "events.log").readText().contains("account REGISTER"))
    }

    @Test
    fun `another account is added and switched to, and stays the active one`() = runComposeUiTest {
        server.add("u2", "bob@example.test", "Bob Example")
        // With followLogins off, each login waits for browse, which picks the account on the
        // service's page.
        os.followLogins = false
        show()
        clickables(AccountCardTestTags.anonymous)[0].click()
        browse(os.opened.last(), "u1")
        waitForTag(AccountCardTestTags.account)

        // The last clickable of the account part starts adding another account.
        clickables(AccountCardTestTags.account).last().click()
        browse(os.opened.last(), "u2")
        // Three clickables once both accounts are listed.
        waitUntil(5_000) { clickables(AccountCardTestTags.account).size == 3 }
        onNodeWithText("Ann Example").assertExists()

        // Index 1 switches to the other account.
        clickables(AccountCardTestTags.account)[1].click()
        waitFor("Bob Example")
        // The order read from disk puts the account switched to first, so the choice outlasts the
        // card.
        assertEquals(listOf("u2", "u1"), AccountManagerImpl(folder.root, server.url).jba.accounts.value.map { it.id })
    }

    @Test
    fun `logging out shows the anonymous card`() = runComposeUiTest {
        // copyUrlOnly returns the login URL without opening it; browsing it signs in before show,
        // so the card starts on its account part.
        browse(accountManager.jba.initiateLogin(copyUrlOnly = true))
        show()
        // Index 0 of the account part logs out.
        clickables(AccountCardTestTags.account)[0].click()

        waitForTag(AccountCardTestTags.anonymous)
        assertEquals(emptyList<Any>(), AccountManagerImpl(folder.root, server.url).jba.accounts.value)
    }

    @Test
    fun `troubleshooting copies a login link that signs in, and a cancelled log-in signs in nobody`() = runComposeUiTest {
        os.followLogins = false
        show()
        clickables(AccountCardTestTags.anonymous)[0].click()
        waitForTag(AccountCardTestTags.authenticating)
        // The URL of this attempt, kept to be followed after the cancel.
        val opened = os.opened.last()

        // Index 1 of the authenticating part cancels the login.
        clickables(AccountCardTestTags.authenticating)[1].click()
        waitForTag(AccountCardTestTags.anonymous)
        assertTrue(loginCanceled.value)
        // Following the cancelled attempt's URL must end in an exception.
        assertTrue(runCatching { browse(opened) }.isFailure)

        clickables(AccountCardTestTags.anonymous)[0].click()
        waitForTag(AccountCardTestTags.authenticating)
        // Index 0 of the authenticating part opens the troubleshooting dialog.
        clickables(AccountCardTestTags.authenticating)[0].click()
        onNodeWithText("Copy the login link").performClick()
        val copied = os.clipboard!!
        // The copied link must be a login URL of the sign-in server, and following it completes a
        // login.
        assertTrue(copied.startsWith("${server.url}/login?"))
        browse(copied)
        waitFor("Ann Example")
    }

    @Test
    fun `a refused log-in ends the authenticating card`() = runComposeUiTest {
        // With refuse set, the server turns the login down.
        server.refuse = true
        show()
        clickables(AccountCardTestTags.anonymous)[0].click()
        // authenticating is true right after the click, before the refusal arrives.
        assertTrue(accountManager.jba.authenticating.value)

        // The authenticating part must go and the anonymous part return, with no account added.
        waitUntil(5_000) { onAllNodes(hasTestTag(AccountCardTestTags.authenticating)).fetchSemanticsNodes().isEmpty() }
        onNodeWithTag(AccountCardTestTags.anonymous).assertExists()
        assertEquals(emptyList<Any>(), accountManager.jba.accounts.value)
    }

    @Test
    fun `the header's organization warning logs in to the organization`() = runComposeUiTest {
        // The whole window is shown this time, with the same os as the card tests.
        val dataDir = agreedDataDir(folder.root)
        organizationConfig()
        showContent(createWindow(dataDir, os))
        val warning = hasClickAction() and hasAnyAncestor(hasContentDescription("Organization sign-in"))

        // The matcher is clicked twice, each time on the single node it finds at that moment, to
        // finish the organization sign-in.
        onNode(warning).click()
        onNode(warning).click()

        // The warning leaves the header once the member is signed in.
        waitUntil(5_000) { onAllNodes(hasContentDescription("Organization sign-in")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("m1"), AccountManagerImpl(dataDir).enterprise.accounts.value.map { it.id })
    }

    @Test
    fun `leaving the organization after the dialog logs its member out and drops the configuration`() = runComposeUiTest {
        // Signs the member in before composing, with the config that also registers the
        // organization.
        runBlocking { accountManager.enterprise.initiateLogin(organizationConfig()) }
        waitUntil(5_000) { accountManager.enterprise.accounts.value.isNotEmpty() }
        show()
        onNodeWithText("max@org.example.test").assertExists()

        onNodeWithText("Leave organization").performClick()
        // The secondary button dismisses the dialog, and the organization's configuration must
        // stay stored.
        onNodeWithTag(DialogTestTags.secondaryButton).performClick()
        assertEquals(TbeMachineConfig(organization.url), EnterpriseConfigManagerImpl(folder.root).machineConfig.value)

        onNodeWithText("Leave organization").performClick()
        // The primary button confirms leaving: the organization part disappears, the stored config
        // becomes null and no organization member remains.
        onNodeWithTag(DialogTestTags.primaryButton).performClick()
        waitUntil(5_000) { onAllNodes(hasTestTag(AccountCardTestTags.organization)).fetchSemanticsNodes().isEmpty() }
        assertEquals(null, EnterpriseConfigManagerImpl(folder.root).machineConfig.value)
        assertEquals(emptyList<Any>(), AccountManagerImpl(folder.root).enterprise.accounts.value)
    }

    @Test
    fun `leaving an organization whose server is gone still drops its configuration and member`() = runComposeUiTest {
        runBlocking { accountManager.enterprise.initiateLogin(organizationConfig()) }
        waitUntil(5_000) { accountManager.enterprise.accounts.value.isNotEmpty() }
        // The organization server is stopped first, so leaving must finish without it.
        organization.stop()
        show()

        onNodeWithText("Leave organization").performClick()
        onNodeWithTag(DialogTestTags.primaryButton).performClick()
        // Waits on the managers instead of the screen, for both the member and the config to be
        // dropped.
        waitUntil(5_000) { accountManager.enterprise.accounts.value.isEmpty() && enterpriseConfigManager.machineConfig.value == null }
    }
}
