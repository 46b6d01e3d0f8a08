/*
 * Drives the application manager against a local archive feed inside a temporary folder. Each test
 * adds builds with ToolArchives and refreshes with checkForUpdates so the manager's state sees
 * them. It then installs, updates, skips, rolls back or launches, and checks both the state flow
 * and the files under the data folder. The feed is stopped after every test.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The rules that installing, updating and rolling back rest on, against the feed stand-in. */
class ApplicationManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * These are lazy because the rule creates its temporary root only before each test runs, after
     * the instance is constructed, and newFolder can't be used before that.
     */
    private val archives by lazy { ToolArchives(folder.newFolder("feed")) }
    private val dataDir by lazy { folder.newFolder("data") }
    // one old build is kept for rollback
    private val manager by lazy { ApplicationManagerImpl(dataDir, SettingsManagerImpl(dataDir).apply { setChannelHistory(true) }) }

    @After
    fun stop() = archives.stop()

    /**
     * single() fails the test unless exactly one tool is installed.
     */
    private fun tool(): ApplicationManagerModelLocalEntryModel = manager.state.value.local.single()

    /**
     * Lists the release channel's build folders sorted by name. The !! fails when that folder
     * doesn't exist.
     */
    private fun builds() = File(dataDir, "apps/ide/release").list()!!.sorted()

    private fun refresh() = runBlocking { manager.checkForUpdates() }

    @Test
    fun `builds are ordered by their numbers, the newest is offered and an older one is the downgrade`() = runBlocking {
        // substringBeforeLast('.') gives the version, for example 1.10.0 becomes 1.10. In text
        // order 1.10.0 sorts before 1.9.0, so getting 1.10.0 as newest shows that builds are
        // compared by their numbers.
        listOf("1.0.1", "1.9.0", "1.10.0").forEach { archives.add("ide", it.substringBeforeLast('.'), it) }
        manager.checkForUpdates()
        assertEquals("1.10.0", manager.state.value.remote.single().feedItem.build)

        manager.installApplication("ide", "1.9.0")
        assertEquals("1.10.0", tool().defaultUpdate?.build)
        // With 1.9.0 installed, the newer 1.10.0 is the update and the older 1.0.1 is the
        // downgrade.
        assertEquals("1.0.1", tool().downgrade?.build)

        manager.downgradeApplication("ide", "release")
        assertEquals("1.0.1", tool().feedItem.build)
    }

    @Test
    fun `the catalogue offers the newest release build, while the versions hold every build`() = runBlocking {
        archives.add("ide", "1.0", "1.0.1")
        // 1.1.0 is newer but of EAP quality, so feedItem stays at 1.0.1 while versions lists both
        // builds, oldest first.
        archives.add("ide", "1.1", "1.1.0", quality = "EAP")
        manager.checkForUpdates()

        val entry = manager.state.value.remote.single()
        assertEquals("1.0.1", entry.feedItem.build)
        assertEquals(listOf("1.0.1", "1.1.0"), entry.versions.map { it.build })
    }

    @Test
    fun `an update keeps as many old builds as the channel history allows, and a rollback goes back to the last`() = runBlocking {
        archives.add("ide", "1.0", "1.0.1")
        manager.checkForUpdates()
        manager.installApplication("ide", "1.0.1")
        // Each pass publishes a newer build and then updates: 1.0.1 to 1.1.0, then 1.1.0 to 1.2.0.
        // With one old build kept, 1.0.1's folder is gone by the end.
        for (build in listOf("1.1.0", "1.2.0")) {
            archives.add("ide", build.substringBeforeLast('.'), build)
            manager.checkForUpdates()
            manager.updateApplication("ide", "release")
        }
        assertEquals(listOf("1.1.0", "1.2.0"), builds())
        assertEquals("1.1.0", tool().installRollback?.build)

        // The rollback deletes 1.2.0's folder. The kept build is now current, so no further
        // rollback is offered.
        manager.rollbackApplication("ide", "release")
        assertEquals("1.1.0", tool().feedItem.build)
        assertEquals(listOf("1.1.0"), builds())
        assertNull(tool().installRollback)
    }

    @Test
    fun `a skipped update is no longer offered, but can still be installed`() = runBlocking {
        archives.add("ide", "1.0", "1.0.1")
        manager.checkForUpdates()
        manager.installApplication("ide", "1.0.1")
        archives.add("ide", "1.1", "1.1.0")
        manager.checkForUpdates()

        // Skipping moves the offered update into skippedUpdate, leaving defaultUpdate null.
        manager.skipDefaultUpdateItem("ide", "release")
        assertNull(tool().defaultUpdate)
        assertEquals("1.1.0", tool().skippedUpdate?.build)

        // updateApplication still installs the skipped build.
        manager.updateApplication("ide", "release")
        assertEquals("1.1.0", tool().feedItem.build)
    }

    @Test
    fun `a launch starts the tool's launcher with its arguments`() = runBlocking {
        archives.add("ide", "1.0", "1.0.1")
        manager.checkForUpdates()
        manager.installApplication("ide", "1.0.1")

        manager.startApplication("ide", "release", listOf("/projects/one"))

        val launches = File(dataDir, "tool-data/ide/release/launches.txt")
        // The launch completes asynchronously, so the file is checked through eventually before
        // its text is compared.
        assertTrue(com.jetbrains.toolbox.demo.eventually(true) { launches.isFile && launches.readText().isNotEmpty() })
        assertEquals("/projects/one\n", launches.readText())
    }

    @Test
    fun `a tool whose feed entry carries a licence is installed only when the licence is accepted`() = runBlocking {
        archives.add("ide", "1.0", "1.0.1", licence = "Terms")
        manager.checkForUpdates()
        val asked = mutableListOf<ToolAndItem>()
        // The callback only records each licence request, so the test itself decides the answer.
        manager.askToAcceptLicenseAgreement { asked += it }

        for (accepted in listOf(false, true)) {
            // Runs on the IO dispatcher so this runBlocking thread stays free to answer the
            // licence question while the install waits for it.
            val install = launch(Dispatchers.IO) { manager.installApplication("ide", "1.0.1") }
            assertTrue(com.jetbrains.toolbox.demo.eventually(true) { asked.isNotEmpty() })
            // removeAt(0) empties the list, so the next pass waits for a fresh request. A refusal
            // must leave no local tool, and an acceptance must leave one.
            manager.answerLicenseAgreement(asked.removeAt(0), accepted)
            install.join()
            assertEquals(accepted, manager.state.value.local.isNotEmpty())
        }
    }

    @Test
    fun `a damaged archive leaves nothing installed`() = runBlocking {
        val archive = archives.add("ide", "1.0", "1.0.1")
        manager.checkForUpdates()
        // Damages the archive after the feed has been read, so the install has to fail partway.
        archive.appendBytes(byteArrayOf(1, 2, 3))

        manager.installApplication("ide", "1.0.1")

        assertTrue(manager.state.value.local.isEmpty())
        assertFalse(File(dataDir, "apps/ide/release/1.0.1").exists())
        // The downloads folder must exist and hold no partial file.
        assertEquals(emptyList<String>(), File(dataDir, "downloads").list()!!.toList())
    }

    @Test
    fun `a cancelled download leaves nothing installed`() {
        // a feed whose archive never finishes downloading
        val hold = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/feed") { ex ->
            val body = """{"items":[{"applicationType":"ide","name":"IDE","version":"1.0","build":"1.0.1","url":"slow","size":1000}]}"""
            // The body is ASCII, so its character count equals the byte count sent.
            ex.sendResponseHeaders(200, body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        server.createContext("/slow") { ex ->
            ex.sendResponseHeaders(200, 1000)
            ex.responseBody.write(ByteArray(10))
            ex.responseBody.flush()
            hold.await()
            ex.close()
        }
        server.start()
        // Port 0 picked a free port. The manager is pointed at this server's feed instead of the
        // archive feed.
        val manager = ApplicationManagerImpl(dataDir, SettingsManagerImpl(dataDir), "http://127.0.0.1:${server.address.port}/feed")
        try {
            runBlocking {
                manager.checkForUpdates()
                val install = launch(Dispatchers.IO) { manager.installApplication("ide", "1.0.1") }
                // Waits until the install reports progress, which means the download has started,
                // before cancelling it.
                assertTrue(com.jetbrains.toolbox.demo.eventually(true) { manager.state.value.local.any { it.progress != null } })
                manager.state.value.local.single().progress!!.cancel()
                install.join()
            }
            assertTrue(manager.state.value.local.isEmpty())
            assertEquals(emptyList<String>(), File(dataDir, "downloads").list()!!.toList())
        } finally {
            // Releases the handler thread still blocked on the latch. This sits in finally, so it
            // runs even when an assertion fails.
            hold.countDown()
            server.stop(0)
        }
    }
}
