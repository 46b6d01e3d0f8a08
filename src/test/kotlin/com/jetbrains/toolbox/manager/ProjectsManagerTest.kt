/*
 * Tests ProjectsManagerImpl on real tool installs. Archives are served over HTTP, installed
 * through ApplicationManagerImpl and launched on a project folder. Their launcher scripts then
 * write recent-projects.txt, which the manager reads to build the project list. One test adds a
 * team server through ServiceManagerImpl and stops it, to see how the list changes when the server
 * goes away. Every fixture is lazy and built on the temporary folder.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.ToolArchives
import com.jetbrains.toolbox.accounts.SpaceAccountProviderImpl
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ProjectType
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import com.jetbrains.toolbox.demo.TestOsIntegration
import com.jetbrains.toolbox.demo.eventually
import java.io.File
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import services.TeamServer

/** The projects manager's rules: which tool opens a project, and team servers that don't answer. */
class ProjectsManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * These are lazy because TemporaryFolder creates its root only when the rule runs. A newFolder
     * call during field initialisation would come too early.
     */
    private val archives by lazy { ToolArchives(folder.newFolder("feed")) }
    private val dataDir by lazy { folder.newFolder("data") }
    private val settings by lazy { SettingsManagerImpl(dataDir) }
    private val applications by lazy { ApplicationManagerImpl(dataDir, settings) }
    private val project by lazy { folder.newFolder("alpha").path }

    /**
     * Reading archives here starts its server if a test never did, so stop always has a server to
     * stop.
     */
    @After
    fun stop() = archives.stop()

    /** Installs the tools of [types] from the feed; each of them opens [project]. */
    private fun installedOpening(vararg types: String) = runBlocking {
        // Every tool gets the same version and build, so installApplication can ask for 1.0.1 for
        // each type.
        types.forEach { archives.add(it, "1.0", "1.0.1") }
        // The feed is refreshed after the archives are written, so the new archives are listed.
        applications.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        types.forEach { type ->
            applications.installApplication(type, "1.0.1")
            // The launch passes the project folder, which the launcher script records. That record
            // is the file the manager later reads the project from.
            applications.startApplication(type, "release", listOf(project))
            // The launcher script writes its file after startApplication returns, so the test
            // waits for the file itself.
            eventually(true) { File(dataDir, "tool-data/$type/release/recent-projects.txt").isFile }
        }
    }

    /**
     * refresh runs first so that state is current. single throws if the project is listed zero
     * times or more than once, which is how "listed once" is checked.
     */
    private fun ProjectsManager.defaultOf(path: String) = runBlocking { refresh() }.let { state.value.single { it.key == path }.defaultOpenItemKey }

    @Test
    fun `a project that two tools opened is listed once and opens with the first, and again with it when the tool chosen instead goes`() {
        installedOpening("ide", "editor")
        val manager = ProjectsManagerImpl(dataDir, settings, applications)
        // ide was installed and launched before editor, and with no choice stored, it is the
        // default.
        assertEquals("ide/release", manager.defaultOf(project))

        // A choice stored in the settings overrides the first tool.
        settings.settings.update { it.setProjectDefaultOpenItem(project, ApplicationIdAndChannel("editor", "release")) }
        assertEquals("editor/release", manager.defaultOf(project))

        // When the chosen tool is uninstalled, the default falls back to ide, and nothing needs to
        // clear the stored choice first.
        runBlocking { applications.uninstallApplication("editor", "release") }
        assertEquals("ide/release", manager.defaultOf(project))
    }

    @Test
    fun `a team server that doesn't answer any more leaves the projects of the tools alone`() {
        installedOpening("ide")
        // The team folder holds one subfolder, gamma, which the server offers as the team's one
        // project.
        File(folder.newFolder("team"), "gamma").mkdirs()
        val team = TeamServer("Example Team", File(folder.root, "team"), "u1", "ann@example.test", "Ann Example").start()
        val services = ServiceManagerImpl(dataDir, TestOsIntegration(), SpaceAccountProviderImpl())
        runBlocking { services.connect("team", SpaceServiceConfig(team.url)) }
        // connect returns before the service instance appears, so the test waits for exactly one.
        eventually(1) { services.serviceInstances.value.size }
        val manager = ProjectsManagerImpl(dataDir, settings, applications, services)
        runBlocking { manager.refresh() }
        // The local project comes first, then the server's Space project.
        assertEquals(listOf(ProjectType.Local, ProjectType.Space), manager.state.value.map { it.project.type })

        team.stop()
        runBlocking { manager.refresh() }

        // After the server stops, the refresh still lists the local project, and it is the only
        // one left.
        assertEquals(listOf(project), manager.state.value.map { it.key })
    }
}
