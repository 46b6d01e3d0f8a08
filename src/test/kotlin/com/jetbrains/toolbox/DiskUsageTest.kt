/*
 * Builds fake installations as files of chosen sizes under the temporary root and records which
 * build is current in tools.json. It then checks the figures emitted by the disk-usage flow and
 * what deletion and purging leave on disk. The last tests cover the statistics upload, parsing of
 * the library list and the OS openers, which must not throw.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.parseThirdPartyLibraries
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import statistics.StatisticsServer

/**
 * The rules of the disk usage, the purge of old builds, the statistics upload and the opening of URLs and paths, on a
 * temporary data folder.
 */
class DiskUsageTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val dataDir by lazy { folder.root }

    /**
     * Each file's size in bytes marks it in the totals, so every expected sum traces back to
     * particular files.
     */
    private fun file(path: String, size: Int) = File(dataDir, path).apply { parentFile.mkdirs() }.writeBytes(ByteArray(size))

    /**
     * Writes one record per triple of type, channel and build. That record is what marks a build
     * as current.
     */
    private fun recordCurrent(vararg builds: Triple<String, String, String>) = File(dataDir, "tools.json").writeText(
        """{"tools": [${builds.joinToString { (type, channel, build) -> """{"applicationType": "$type", "channelId": "$channel", "build": "$build"}""" }}]}"""
    )

    @Test
    fun `only builds other than the recorded current one count as old, and data folders of installed channels are no leftovers`() = runBlocking {
        file("apps/writer/release/100/a", 10)
        file("apps/writer/release/90/a", 200)
        file("apps/writer/eap/5/a", 4000) // no record: nothing of it is known to be old
        file("tool-data/writer/release/options", 1)
        file("tool-data/editor/release/options", 30)
        file("tool-data/editor/release-2/options", 3)
        file("downloads/writer-100.tar.gz", 7)
        recordCurrent(Triple("writer", "release", "100"))

        // first skips any emission that has not yet counted the downloads folder.
        val usage = ApplicationDiskUsageImpl(dataDir, SettingsManagerImpl(dataDir)).diskUsage.first { it.downloadCacheBytes > 0 }

        // Only writer/release/90 counts, at 200 bytes: 100 is the recorded current build, and
        // eap/5 has no record. Writer's release channel is installed, so only editor's two data
        // folders are leftovers, the first holding 30 bytes.
        assertEquals(200L, usage.cacheSizeBytes)
        assertEquals(7L, usage.downloadCacheBytes)
        assertEquals(listOf("release", "release-2"), usage.leftoverIDEDirectoryInfo.map { it.directory.name })
        assertEquals(1, usage.leftoverIDEDirectoryInfo.map { it.application }.distinct().size)
        assertEquals(30L, usage.leftoverIDEDirectoryInfo.first().info.size)
    }

    @Test
    fun `leftover folders are deleted with their emptied tool folder, others stay`() = runBlocking {
        file("tool-data/editor/release/options", 1)
        file("tool-data/viewer/release/options", 1)
        val diskUsage = ApplicationDiskUsageImpl(dataDir, SettingsManagerImpl(dataDir))
        val leftovers = diskUsage.diskUsage.first { it.leftoverIDEDirectoryInfo.size == 2 }.leftoverIDEDirectoryInfo

        // Only editor's folders are deleted. Its tool folder is removed once empty, while viewer's
        // stays and remains the single leftover.
        diskUsage.removeLeftoverIDEDirs(leftovers.filter { it.application.applicationType == "editor" })

        assertFalse(File(dataDir, "tool-data/editor").exists())
        assertTrue(File(dataDir, "tool-data/viewer/release").isDirectory)
        assertEquals(listOf("viewer"), diskUsage.diskUsage.first { it.leftoverIDEDirectoryInfo.size == 1 }.leftoverIDEDirectoryInfo.map { it.application.applicationType })
    }

    @Test
    fun `a purge keeps the current builds, and the one before it when the channel history is kept`() = runBlocking {
        listOf("100", "90", "80").forEach { file("apps/writer/release/$it/a", 1) }
        recordCurrent(Triple("writer", "release", "100"))
        // Makes build 80's folder older than 90's, so 90 counts as the build before the current
        // one.
        File(dataDir, "apps/writer/release/80").setLastModified(1_000)
        val settingsManager = SettingsManagerImpl(dataDir).apply { setChannelHistory(true) }
        val applicationManager = ApplicationManagerImpl(dataDir, settingsManager)

        applicationManager.purgeOldVersions(keepHistory = true)
        assertEquals(setOf("100", "90"), File(dataDir, "apps/writer/release").list()!!.toSet())

        applicationManager.purgeOldVersions(keepHistory = false)
        assertEquals(setOf("100"), File(dataDir, "apps/writer/release").list()!!.toSet())
    }

    @Test
    fun `statistics are sent once each, and nothing is sent without a server`() = runBlocking {
        val server = StatisticsServer(File(folder.root, "server")).start()
        try {
            val statistics = StatisticsManagerImpl(dataDir, server.uploadUrl)
            // Each log is followed by a forced dump. Exactly two received lines, in order, show
            // that each event was sent once.
            statistics.logger.log(com.jetbrains.toolbox.fus.Fus.Counters.UI.selfTabs, "first")
            statistics.forcedDumpJBAnalytics()
            statistics.logger.log(com.jetbrains.toolbox.fus.Fus.Counters.UI.selfTabs, "second")
            statistics.forcedDumpJBAnalytics()

            val received = server.received.readLines()
            assertEquals(2, received.size)
            assertTrue(received[0].endsWith("first") && received[1].endsWith("second"))

            // With no upload URL and a separate data folder, dumping sends nothing, so the count
            // stays at 2.
            StatisticsManagerImpl(File(folder.root, "other"), null).forcedDumpJBAnalytics()
            assertEquals(2, server.received.readLines().size)
        } finally {
            server.stop()
        }
    }

    @Test
    fun `a list of libraries that can't be read is an empty list`() {
        // A plain listing of names is not the expected JSON array, so it yields an empty list. The
        // JSON form yields one entry.
        assertEquals(emptyList<Any>(), parseThirdPartyLibraries("META-INF\ncom\n"))
        assertEquals("jsoup", parseThirdPartyLibraries("""[{"name": "jsoup", "license": {"name": "MIT"}}]""").single().name)
    }

    @Test
    fun `a URL or a path that can't be opened throws nothing`() {
        // no command can hold a NUL character: xdg-open fails to start, whether it is installed or not (tests are headless)
        OSIntegrationManagerImpl().openUrl("http://127.0.0.1/\u0000")
        OSIntegrationManagerImpl().openPath("/tmp/\u0000")
    }
}
