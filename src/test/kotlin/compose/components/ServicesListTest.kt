/*
 * Drives the Services tab through its UI and checks what the service manager stores in the data
 * folder. Each test gets its own team and notebook servers and a fresh temporary folder.
 * TestOsIntegration records every URL the program opens and can follow login pages. Tests either
 * click through the window built by showServices or connect beforehand with their own
 * ServiceManagerImpl. A second manager on the same folder then reads back what was persisted.
 * After each test, stop() clears the system property and shuts both servers down.
 */
package compose.components

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.runtime.mutableStateOf
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.jetbrains.toolbox.accounts.SpaceAccountProviderImpl
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.demo.TestOsIntegration
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import com.jetbrains.toolbox.demo.agreedDataDir
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.manager.ServiceManagerImpl
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import services.NotebookServer
import services.TeamServer

/** The Services tab of the main screen, with the team and notebook servers' stand-ins. */
@OptIn(ExperimentalTestApi::class)
class ServicesListTest {
    /**
     * Every test gets a fresh root; services.json, events.log and the storage files asserted on
     * are all read from it.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * JUnit builds a new test instance per test method, so each test starts its own servers here
     * and stop() shuts them down.
     */
    private val team = TeamServer("Example Team", File("."), "u1", "ann@example.test", "Ann Example").start()
    private val notebooks = NotebookServer("Example Notebooks").start()
    /**
     * Its `opened` list holds every URL the program asks the OS to open; tests clear it after
     * setup so that only opens caused by the UI are counted.
     */
    private val os = TestOsIntegration()
    private val json = jacksonObjectMapper()

    @After
    fun stop() {
        // showServices sets this property; clearing it keeps the notebook address from leaking
        // into later tests in the same JVM.
        System.clearProperty("app.notebookServer")
        team.stop()
        notebooks.stop()
    }

    private fun dataDir() = agreedDataDir(folder.root)

    /** A service manager on the data folder, as the program makes one. */
    private fun serviceManager() = ServiceManagerImpl(folder.root, os, SpaceAccountProviderImpl(), notebooks.url)

    /**
     * The property must be set before createWindow, because the window's managers read the
     * notebook server address while being built; the Services tab is then clicked and the UI left
     * idle.
     */
    private fun ComposeUiTest.showServices(): ToolboxWindow {
        System.setProperty("app.notebookServer", notebooks.url)
        return createWindow(dataDir(), os).also {
            showContent(it)
            onNodeWithText("Services").performClick()
            waitForIdle()
        }
    }

    /** Signs in to the team server's stand-in as the program does, the test's browser following the login page. */
    private fun signedIn(manager: ServiceManagerImpl): SpaceServiceInstance {
        // connect returns before the instance list is sure to be published, so the list is polled
        // until it holds one entry; single() fails if there are more.
        runBlocking { manager.connect("team", SpaceServiceConfig(team.url)) }
        eventually(1) { manager.serviceInstances.value.size }
        return manager.serviceInstances.value.single() as SpaceServiceInstance
    }

    /**
     * Counts empty-text nodes inside the dialog; tests take the count before and after a click,
     * and a rise of exactly one shows an error line appeared.
     */
    private fun ComposeUiTest.blankTextsInDialog() = onAllNodes(hasText("") and hasAnyAncestor(isDialog())).fetchSemanticsNodes().size

    /** The button of the available service [name]: its caption is absent from this source. */
    private fun ComposeUiTest.serviceButton(name: String) = onNode(hasClickAction() and hasText("") and hasAnyAncestor(hasText(name)))

    /**
     * Targets the dialog's only editable field; text input goes in at the cursor, so repeated
     * calls extend the address, which the refusal test relies on.
     */
    private fun ComposeUiTest.typeAddress(address: String) =
        onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput(address)

    @Test
    fun `an available service opens its overview`() = runComposeUiTest {
        val window = showServices()
        onNodeWithText("Notebook server").performClick()
        // Opening the overview is a navigation, so the navigator's current screen is polled rather
        // than read once.
        assertTrue(eventually(true) { window.navigator.current.value is Screen.ServiceOverview })
        waitForIdle()
        onNodeWithText("Connect the notebook server to open it from here.").assertExists()
    }

    @Test
    fun `connecting the notebook server shows its card, opens it and keeps it`() = runComposeUiTest {
        showServices()
        serviceButton("Notebook server").performClick()
        // Connecting and opening happen off the UI thread; the test waits up to five seconds for
        // the OS to receive a URL.
        waitUntil(5_000) { os.opened.isNotEmpty() }
        waitForIdle()
        onNodeWithText(notebooks.url.removePrefix("http://")).assertExists()
        assertEquals(listOf(notebooks.url), os.opened)
        // A new manager reads the folder from scratch, so this proves the connection was saved and
        // not only held in memory.
        assertEquals(listOf("Example Notebooks"), serviceManager().serviceInstances.value.map { it.name })
    }

    @Test
    fun `a click on a connected card opens the instance`() = runComposeUiTest {
        // Connecting before the window exists makes the card present from the first frame; any URL
        // recorded while connecting is cleared so only the card's click counts.
        runBlocking { serviceManager().connect("notebooks", DataloreServiceConfig(os)) }
        os.opened.clear()
        showServices()
        onNodeWithText(notebooks.url.removePrefix("http://")).performClick()
        waitUntil(5_000) { os.opened.isNotEmpty() }
        assertEquals(listOf(notebooks.url), os.opened)
    }

    @Test
    fun `signing in adds the instance, and a blank address shows the error`() = runComposeUiTest {
        showServices()
        serviceButton("Team server").performClick()
        // Sign in is clicked with the address still empty, and the blank-text count must then grow
        // by one, the error line, while nothing is opened.
        val blankTexts = blankTextsInDialog()
        onNodeWithText("Sign in").performClick()
        waitForIdle()
        assertEquals(blankTexts + 1, blankTextsInDialog())
        assertTrue(os.opened.isEmpty())

        typeAddress(team.url)
        onNodeWithText("Sign in").performClick()
        // The dialog closes only after a successful sign-in, so its disappearance marks the end of
        // the login round trip.
        waitUntil(5_000) { onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        onNodeWithText("Example Team", substring = true).assertExists()
        assertEquals(listOf("Example Team"), serviceManager().serviceInstances.value.map { it.name })
    }

    @Test
    fun `the sign-in dialog refuses an address already connected, one without an instance and one that is none`() =
        runComposeUiTest {
            // The team instance is already stored when the window opens, so the overview's sign-in
            // dialog sees the address as taken.
            signedIn(serviceManager())
            os.opened.clear()
            val window = showServices()
            window.navigator.navigate(Screen.ServiceOverview("team"))
            waitForIdle()
            // This click has to open the sign-in dialog, since typeAddress next looks for a field
            // inside a dialog.
            onNode(hasClickAction() and hasText("")).performClick()
            typeAddress(team.url)
            val blankTexts = blankTextsInDialog()
            onNodeWithText("Sign in").performClick()
            waitForIdle()
            assertEquals(blankTexts + 1, blankTextsInDialog())

            // Input is appended, so the field now holds the team server URL followed by
            // "/nothing", an address where no instance answers.
            typeAddress("/nothing")
            onNodeWithText("Sign in").performClick()
            waitUntil(5_000) { onAllNodes(hasText("No instance answers at this address")).fetchSemanticsNodes().isNotEmpty() }
            // Typing again must clear the previous error at once; the added space then makes the
            // text no longer a web address, which yields the second error.
            typeAddress(" here")
            onNodeWithText("No instance answers at this address").assertDoesNotExist()
            onNodeWithText("Sign in").performClick()
            waitUntil(5_000) { onAllNodes(hasText("This is not a web address")).fetchSemanticsNodes().isNotEmpty() }
            assertTrue(os.opened.isEmpty())
        }

    @Test
    fun `closing the sign-in dialog stops the sign-in`() = runComposeUiTest {
        // With logins not followed, the login page URL only lands in `opened`, so the sign-in
        // stays pending until Cancel.
        os.followLogins = false
        showServices()
        serviceButton("Team server").performClick()
        typeAddress(team.url)
        onNodeWithText("Sign in").performClick()
        waitUntil(5_000) { os.opened.isNotEmpty() }
        onNodeWithText("Cancel").performClick()
        waitForIdle()

        // After Cancel the test visits the login URL itself, ignoring any failure; the short sleep
        // lets a sign-in that was not stopped finish before the stored list is checked.
        runCatching { (URL(os.opened.single()).openConnection() as HttpURLConnection).responseCode }
        Thread.sleep(200)
        assertEquals(emptyList<ServiceInstance>(), serviceManager().serviceInstances.value)
    }

    @Test
    fun `the search filter hides the connected instances that don't match`() = runComposeUiTest {
        runBlocking { serviceManager().connect("notebooks", DataloreServiceConfig(os)) }
        showServices()
        val card = notebooks.url.removePrefix("http://")
        // "Example" matches the instance name "Example Notebooks"; the next input appends "s",
        // giving "Examples", which no longer matches, so the card disappears.
        onNode(hasSetTextAction()).performTextInput("Example")
        onNodeWithText(card).assertExists()
        onNode(hasSetTextAction()).performTextInput("s")
        onNodeWithText(card).assertDoesNotExist()
    }

    @Test
    fun `confirming the disconnect disconnects the instance and takes back its token`() {
        val manager = serviceManager()
        val instance = signedIn(manager)
        // Reads the access token that was written under instances[0].token, so the server can be
        // asked whether it still accepts it.
        val token = json.readTree(File(folder.root, "services.json")).path("instances")[0].path("token").asText()
        assertEquals(200, projects(token))
        val dialogState = mutableStateOf<ServiceInstance?>(instance)

        // The action is invoked directly, as a mouse-triggered one, without any composition.
        DisconnectServiceAction(manager, instance, StatisticsManagerImpl(folder.root), dialogState)(UIGenerator.MOUSE)

        // The action resets the dialog state to null, which is what closes the confirmation dialog
        // in the UI.
        assertEquals(null, dialogState.value)
        assertEquals(0, eventually(0) { manager.serviceInstances.value.size })
        assertEquals(emptyList<ServiceInstance>(), serviceManager().serviceInstances.value)
        // The same token that got 200 before the disconnect must now get 401, showing the server
        // revoked it.
        assertEquals(401, projects(token))
        assertTrue(eventually(true) { "LOGOUT" in File(folder.root, "events.log").readText() })
    }

    @Test
    fun `browsing a team instance's projects shows its list in the projects tab`() {
        val instance = signedIn(serviceManager())
        val storageManager = StorageManagerImpl(folder.root)
        val requests = mutableListOf<String>()

        // The request callback records the domain asked for, and the storage state holder starts
        // from what the storage manager currently holds.
        ServicesListBrowseSpace(os, instance, storageManager, { requests += it }, mutableStateOf(storageManager.storage.value))(false)

        assertEquals(listOf(instance.domain), requests)
        // A fresh StorageManagerImpl proves the per-domain project-list flag was written to disk,
        // not just set in memory.
        assertEquals(mapOf(instance.domain to true), StorageManagerImpl(folder.root).storage.value.displayProjectLists)
    }

    /**
     * Calls the team server's project list with the token as a bearer credential and returns only
     * the HTTP status.
     */
    private fun projects(token: String) = (URL("${team.url}/api/projects").openConnection() as HttpURLConnection)
        .apply { setRequestProperty("Authorization", "Bearer $token") }.responseCode
}
