package com.jetbrains.toolbox

import java.io.File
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
        ZipOutputStream(File(archives, "99.1.zip").outputStream()).use {
            it.putNextEntry(ZipEntry("lib/app.txt"))
            it.write("new".toByteArray())
        }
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
}
