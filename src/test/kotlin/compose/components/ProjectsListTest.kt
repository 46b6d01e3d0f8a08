/*
 * Tests the Projects tab through the full window. open adds tool archives, installs them and
 * launches the first tool on two project folders, then waits until the launcher has recorded each
 * folder. Only then does it compose the window and switch tabs. The project rows are tagged with
 * their paths. Their menus and favourite buttons are found inside those rows, and the effect of
 * each click is checked on screen, in launches.txt, or through a second window on the same data
 * folder. The team-server tests connect a service first, then open the tab with no local projects.
 */
package compose.components

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.ToolArchives
import com.jetbrains.toolbox.accounts.SpaceAccountProviderImpl
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import com.jetbrains.toolbox.demo.TestOsIntegration
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.agreedDataDir
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.manager.InformationalOnboardingSteps
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import com.jetbrains.toolbox.manager.ServiceManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.navigation.projectHide
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import services.TeamServer

/** The Projects tab of the main screen: projects that tools from the feed stand-in opened, and a team server's. */
@OptIn(ExperimentalTestApi::class)
class ProjectsListTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * These are lazy because the rule's folder exists only once the test is running; each is
     * created at first use.
     */
    private val archives by lazy { ToolArchives(folder.newFolder("feed")) }
    /**
     * The same OS integration serves every window of a test, including the one built after a
     * restart.
     */
    private val os = TestOsIntegration()
    private val projects by lazy { folder.newFolder("projects") }
    /**
     * The folders are created at first read, and they must exist because the launcher records only
     * directories.
     */
    private val alpha by lazy { File(projects, "alpha").apply { mkdirs() }.path }
    private val beta by lazy { File(projects, "beta").apply { mkdirs() }.path }
    // the informational callouts are seen already: their popups would keep the test from getting idle
    private val dataDir by lazy {
        // agreedDataDir makes the window open on the main screen with its Projects tab.
        agreedDataDir(folder.newFolder("data")).also { dir ->
            InformationalOnboardingSteps.values().forEach(OnboardingManagerImpl(dir)::saveProcessedInformationalStep)
        }
    }

    @After
    fun stop() = archives.stop()

    /**
     * Gives an empty string when the tool has never been launched, so the before + beta
     * comparisons also work for a first launch.
     */
    private fun launches(type: String) = File(dataDir, "tool-data/$type/release/launches.txt").takeIf { it.isFile }?.readText() ?: ""

    /**
     * Opens the Projects tab on the data folder with the tools of [types] installed from the feed, after the first of
     * them opened the folders [opened]; it waits until [shown] shows.
     */
    private fun ComposeUiTest.open(vararg types: String, opened: List<String> = listOf(alpha, beta), shown: String = "beta"): ToolboxWindow {
        // Each tool is published at version 1.0 with build 1.0.1.
        types.forEach { archives.add(it, "1.0", "1.0.1") }
        val window = createWindow(dataDir, os)
        runBlocking {
            window.applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            types.forEach { window.applicationManager.installApplication(it, "1.0.1") }
            // Only the first tool opens the folders, one launch per folder, so that tool is the
            // first the projects are tied to.
            opened.forEach { window.applicationManager.startApplication(types.first(), "release", listOf(it)) }
        }
        val recorded = File(dataDir, "tool-data/${types.first()}/release/recent-projects.txt")
        // Waits for one line per opened folder, which is two for alpha and beta. With opened
        // empty, the wait ends at once because zero equals zero.
        eventually(opened.size) { if (recorded.isFile) recorded.readLines().size else 0 }
        // The window is composed only after the projects are recorded, so the tab sees them when
        // it first loads.
        showContent(window)
        onNodeWithText("Projects").performClick()
        // Unlike eventually, waitUntil throws on timeout. The default "beta" is the last folder
        // opened.
        waitUntil(5_000) { onAllNodes(hasText(shown, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        return window
    }

    /**
     * Each row has a menu button with the same description, so the row's path tag narrows the
     * search to one node.
     */
    private fun ComposeUiTest.menuOf(path: String, menu: String = "Open with") =
        onNode(hasContentDescription(menu) and hasAnyAncestor(hasTestTag(path))).performClick()

    // A list keeps the nodes of the items it dropped for reuse, unplaced: such an item is not shown.
    private fun ComposeUiTest.shown(tag: String) = onAllNodes(hasTestTag(tag)).fetchSemanticsNodes().any { it.layoutInfo.isPlaced }

    /**
     * Gives the row's vertical position in the root; a smaller value is higher on screen.
     */
    private fun ComposeUiTest.top(path: String) = onNodeWithTag(path).fetchSemanticsNode().positionInRoot.y

    @Test
    fun `the projects that an installed tool opened show in the Projects tab`() = runComposeUiTest {
        open("ide")

        onNodeWithText("alpha").assertExists()
        onNodeWithText("beta").assertExists()
    }

    @Test
    fun `a click on a project opens it in its tool`() = runComposeUiTest {
        open("ide")
        // Opening the folders during open already wrote lines, so the click is measured against
        // this snapshot.
        val before = launches("ide")

        onNodeWithTag(beta).performClick()

        // The click adds exactly one line, holding beta's path.
        assertEquals(before + beta + "\n", eventually(before + beta + "\n") { launches("ide") })
    }

    @Test
    fun `the tool picked in a project's menu opens it from then on, also after a restart`() = runComposeUiTest {
        open("ide", "editor")

        menuOf(alpha)
        // The menu lists tools by their product name, which is the default name that add put into
        // the archive.
        onNodeWithText("Sample editor").performClick()
        waitForIdle()
        // The next click on the row must use editor, so a stored choice is needed for it to pass.
        onNodeWithTag(alpha).performClick()

        assertTrue(eventually(true) { alpha in launches("editor") })
        // A second window on the same data folder, refreshed once, stands for a restart.
        val restarted = createWindow(dataDir, os)
        runBlocking { restarted.projectsManager.refresh() }
        assertEquals("editor/release", restarted.projectsManager.state.value.first { it.key == alpha }.defaultOpenItemKey)
    }

    @Test
    fun `a project hidden from its menu leaves the list, also after a restart`() = runComposeUiTest {
        open("ide")

        menuOf(alpha)
        // The menu item is found by projectHide's string form.
        onNodeWithText(projectHide.toString()).performClick()

        // shown checks that the row is placed, since the list can keep an unplaced node for a
        // removed row.
        waitUntil(5_000) { !shown(alpha) }
        assertTrue(shown(beta))
        val restarted = createWindow(dataDir, os)
        runBlocking { restarted.projectsManager.refresh() }
        // Only beta is left, which shows that the hidden state was saved.
        assertEquals(listOf(beta), restarted.projectsManager.state.value.map { it.key })
    }

    @Test
    fun `a favourite project sorts first, also after a restart`() = runComposeUiTest {
        open("ide")
        // Before any favourite is set, alpha is above beta.
        assertTrue(top(alpha) < top(beta))

        // The star inside beta's row is found by its description, as the menu buttons are.
        onNode(hasContentDescription("Add to favorites") and hasAnyAncestor(hasTestTag(beta))).performClick()

        waitUntil(5_000) { top(beta) < top(alpha) }
        // The button's description changes, which shows the row's state changed and not only its
        // order.
        onNode(hasContentDescription("Remove from favorites") and hasAnyAncestor(hasTestTag(beta))).assertExists()
        val restarted = createWindow(dataDir, os)
        runBlocking { restarted.projectsManager.refresh() }
        assertEquals(listOf(beta), restarted.projectsManager.state.value.filter { it.project.favorite }.map { it.key })
    }

    @Test
    fun `typing into the search field leaves the projects that match`() = runComposeUiTest {
        open("ide")

        // The search field is the only node on this screen that accepts text input.
        onNode(hasSetTextAction()).performTextInput("alp")

        assertTrue(shown(alpha))
        // beta does not match "alp" and is no longer placed in the list.
        assertFalse(shown(beta))
    }

    @Test
    fun `a team server's projects show in its list, which unfolds with a click and stays unfolded`() = teamServer { url ->
        runComposeUiTest {
            // No local folders are opened, so the wait is for the team server's heading.
            open("ide", opened = emptyList(), shown = "Example Team")
            // A team project's row is tagged with its repository address, made from the server
            // address and the project's folder name.
            val repository = "$url/git/gamma"
            assertFalse(shown(repository))

            onNodeWithText("Example Team", substring = true).performClick()

            assertTrue(shown(repository))
            val domain = url.removePrefix("http://")
            // The unfolded state reaches storage later, so it is polled.
            assertEquals(true, eventually(true) { StorageManagerImpl(dataDir).storage.value.displayProjectLists[domain] })
        }
    }

    @Test
    fun `a team server's project is cloned with the tool picked in its menu`() = teamServer { url ->
        runComposeUiTest {
            open("ide", opened = emptyList(), shown = "Example Team")
            // The list is unfolded first, so that gamma's row exists for the menu.
            onNodeWithText("Example Team", substring = true).performClick()
            val repository = "$url/git/gamma"

            menuOf(repository, "Clone with")
            onNodeWithText("Sample ide").performClick()

            // The clone launches ide with the repository address as an argument, which
            // launches.txt records.
            assertTrue(eventually(true) { repository in launches("ide") })
        }
    }

    /** Runs [test] with a team server whose one project is `gamma`, signed in to as the Services tab does. */
    private fun teamServer(test: (url: String) -> Unit) {
        // One project folder, gamma, is made before the server starts, which is where the server
        // reads its projects from.
        File(folder.newFolder("team"), "gamma").mkdirs()
        val team = TeamServer("Example Team", File(folder.root, "team"), "u1", "ann@example.test", "Ann Example").start()
        try {
            // The connection is made through a separate manager on the same data folder that open
            // will later use for the window.
            val services = ServiceManagerImpl(dataDir, os, SpaceAccountProviderImpl())
            runBlocking { services.connect("team", SpaceServiceConfig(team.url)) }
            // The test waits until the connection is listed, so the window finds the server once
            // it opens.
            eventually(1) { services.serviceInstances.value.size }
            test(team.url)
        } finally {
            team.stop()
        }
    }
}
