/*
 * Drives the what's-new screen end to end: offer writes a release archive and its HTML notes,
 * serves them from a local self-update server and points the program at it through system
 * properties, and only then does the test build and show the real window. offer must run before
 * createWindow, since the window's program picks up those properties as it starts, and stop clears
 * them and shuts the server after every test. Results are checked outside the UI: the file
 * unpacked from the archive after an update, or the version kept in storage once the notes are
 * seen.
 */
package compose.views

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.demo.agreedDataDir
import com.jetbrains.toolbox.demo.createWindow
import com.jetbrains.toolbox.demo.eventually
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.manager.StorageManagerImpl
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import navigation.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import selfupdate.SelfUpdateServer

/**
 * Opts into the experimental runComposeUiTest API that every test here runs in.
 */
@OptIn(ExperimentalTestApi::class)
class WhatsNewTest {
    /**
     * TemporaryFolder gives each test fresh folders and deletes them afterwards; newFolder fails
     * on a name it already made, so offer can run only once per test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * lateinit because a test that never calls offer never starts a server; stop checks
     * isInitialized before stopping it.
     */
    private lateinit var server: SelfUpdateServer

    /** Offers [version] of the program with [notes] through the self-update stand-in; the program is in `app`. */
    private fun offer(version: String, notes: String): File {
        val archives = folder.newFolder("archives")
        // The archive is named after the version and holds one entry whose content is that version
        // string, so the installed file's text shows which archive was unpacked.
        ZipOutputStream(File(archives, "$version.zip").outputStream()).use {
            it.putNextEntry(ZipEntry("lib/app.txt"))
            it.write(version.toByteArray())
        }
        // The notes share the archive's base name, e.g. 99.1.zip and 99.1.html.
        File(archives, "$version.html").writeText(notes)
        server = SelfUpdateServer(archives).start()
        System.setProperty("app.updateFeed", server.feedUrl)
        System.setProperty("app.home", folder.newFolder("app").path)
        // The path where the entry lands once the archive is unpacked under app; the file is
        // absent until the update has run.
        return File(folder.root, "app/lib/app.txt")
    }

    @After
    fun stop() {
        System.clearProperty("app.updateFeed")
        System.clearProperty("app.home")
        // Reading an uninitialised lateinit would throw, so the check comes first.
        if (::server.isInitialized) server.stop()
    }

    @Test
    fun `the page of the newer version shows its notes, and its button updates the program`() = runComposeUiTest {
        val installed = offer("99.1", "<p>Faster starts</p>")
        val window = createWindow(agreedDataDir(folder.newFolder("data")))
        showContent(window)

        // The screen gets a default UpdateInfo; the notes asserted on must come from the served
        // feed.
        window.navigator.navigate(Screen.WhatsNewInApp(UpdateInfo()))
        // Polls the semantics tree for up to 5000 ms and fails with a timeout if the notes never
        // appear.
        waitUntil(5_000) { onAllNodesWithText("Faster starts").fetchSemanticsNodes().isNotEmpty() }
        // onNode needs exactly one match, so this fails if the page shows more than one clickable
        // node without text.
        onNode(hasClickAction() and hasText("", substring = false)).performClick()

        // The block returns null, not an exception, while the file is still missing, so a
        // half-finished install is simply read again.
        assertEquals("99.1", eventually("99.1") { installed.takeIf { it.isFile }?.readText() })
    }

    @Test
    fun `notes with an image are shown while the image loads, and after it fails to`() = runComposeUiTest {
        // Nothing named picture.png is written beside the notes, so the image's load fails.
        offer("99.1", "<p>Faster starts</p><img src=\"picture.png\"><p>After the picture</p>")
        val window = createWindow(agreedDataDir(folder.newFolder("data")))
        showContent(window)

        window.navigator.navigate(Screen.WhatsNewInApp(UpdateInfo()))
        // Waiting for the text after the image, then for idle, checks that neither the pending nor
        // the failed load hides what follows the image.
        waitUntil(5_000) { onAllNodesWithText("After the picture").fetchSemanticsNodes().isNotEmpty() }
        waitForIdle()
        onNodeWithText("After the picture").assertExists()
    }

    @Test
    fun `the header's what's new button shows this version's notes and marks them seen`() = runComposeUiTest {
        // Offering the running build's own version makes these the notes of the current version.
        offer(Build.version, "<p>Notes of this version</p>")
        val dataDir = agreedDataDir(folder.newFolder("data"))
        val window = createWindow(dataDir)
        showContent(window)

        // the notes come with the self-update feed, which the program reads as it starts
        waitUntil(5_000) {
            // Each round clicks the header button; if the notes are not there yet, back leaves the
            // page so that a later click opens it again after the feed has been read.
            onNodeWithContentDescription("What's new").performClick()
            waitForIdle()
            onAllNodesWithText("Notes of this version").fetchSemanticsNodes().isNotEmpty().also {
                if (!it) window.navigator.back()
            }
        }
        // A new StorageManagerImpl on the same folder is not the window's instance, so this checks
        // the stored state, not the in-memory one.
        assertEquals(Build.version, eventually(Build.version) { StorageManagerImpl(dataDir).storage.value.version })
    }
}
