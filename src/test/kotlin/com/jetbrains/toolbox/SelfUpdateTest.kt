/*
 * Runs UpdateManagerImpl's update against a SelfUpdateServer that serves zip archives from a
 * folder, then checks the program folder. It verifies that the content is replaced and the status
 * is updated, that a broken archive changes nothing, and that POSIX modes are restored. Each test
 * stops the server in finally, so a failed assertion doesn't leave it running.
 */
package com.jetbrains.toolbox

import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermissions
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import selfupdate.SelfUpdateServer

class SelfUpdateTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun `an update replaces the program folder with the newer version`() {
        val archives = tmp.newFolder("archives")
        // The archive is named 99.1.zip, and the assertions below expect 99.1 as the current
        // version afterwards, with no further update available.
        ZipOutputStream(File(archives, "99.1.zip").outputStream()).use {
            it.putNextEntry(ZipEntry("lib/app.txt"))
            it.write("new".toByteArray())
        }
        // The old content that the update must overwrite.
        val appDir = tmp.newFolder("app").apply { File(this, "lib").mkdirs(); File(this, "lib/app.txt").writeText("old") }
        val server = SelfUpdateServer(archives).start()
        try {
            val updateManager = UpdateManagerImpl(server.feedUrl, appDir)
            runBlocking { updateManager.update(false) }
            assertEquals("new", File(appDir, "lib/app.txt").readText())
            assertEquals("99.1", updateManager.status.value.current)
            assertFalse(updateManager.status.value.updateAvailable)
        } finally {
            server.stop()
        }
    }

    @Test
    fun `an archive that is no zip leaves the program folder as it was`() {
        val archives = tmp.newFolder("archives").apply { File(this, "99.1.zip").writeText("not a zip") }
        // This file must survive untouched when the archive can't be unpacked.
        val appDir = tmp.newFolder("app").apply { File(this, "VERSION").writeText("1.0") }
        val server = SelfUpdateServer(archives).start()
        try {
            runBlocking { UpdateManagerImpl(server.feedUrl, appDir).update(false) }
            assertEquals("1.0", File(appDir, "VERSION").readText())
        } finally {
            server.stop()
        }
    }

    @Test
    fun `the unpacked files keep the Unix modes of the archive`() {
        val archives = tmp.newFolder("archives")
        // A zip file system opened with enablePosixFileAttributes stores the permissions in the
        // archive, so the unpacked script must come out as rwxr-x---.
        FileSystems.newFileSystem(File(archives, "99.1.zip").toPath(), mapOf("create" to "true", "enablePosixFileAttributes" to "true")).use {
            val script = it.getPath("bin/run.sh").also { p -> Files.createDirectories(p.parent) }
            Files.writeString(script, "#!/bin/sh\n")
            Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-x---"))
        }
        val appDir = tmp.newFolder("app")
        val server = SelfUpdateServer(archives).start()
        try {
            runBlocking { UpdateManagerImpl(server.feedUrl, appDir).update(false) }
            assertEquals("rwxr-x---", PosixFilePermissions.toString(Files.getPosixFilePermissions(File(appDir, "bin/run.sh").toPath())))
        } finally {
            server.stop()
        }
    }
}
