/*
 * Implements the OS integration for tests. It records addresses and paths in a list and clipboard
 * text in a field, instead of handing them to the desktop. It fetches login pages so that sign-in
 * completes without a browser.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.OsIntegrationType
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * The desktop's URL handler in tests: keeps the addresses and paths it is given, and the text put on the clipboard, and
 * follows a login page as a browser does. Shortcuts are the program's own.
 */
class TestOsIntegration : OSIntegrationManager {
    /**
     * Entries are added from openUrl and openPath while a test may be reading them. The
     * copy-on-write list lets the test read without locking.
     */
    val opened = CopyOnWriteArrayList<String>()
    /**
     * When set to false, login pages are recorded but never fetched, so sign-in never completes.
     */
    var followLogins = true

    override val type = OsIntegrationType.Linux
    override val fileManagerName = "Files"

    override suspend fun openLogFile() {}

    /**
     * Shortcut changes are passed to the real implementation, so they act on the machine running
     * the tests.
     */
    override fun changeScutState(tool: ApplicationManagerModelLocalEntryModel, launched: ApplicationManagerModelLocalEntryModel, desiredState: Boolean) =
        OSIntegrationManagerImpl().changeScutState(tool, launched, desiredState)

    /**
     * It holds only the most recent text; each call replaces the previous value.
     */
    var clipboard: String? = null

    override fun setToClipboard(text: String) {
        clipboard = text
    }

    override fun openPath(path: String) {
        opened += path
    }

    override fun openUrl(url: String) {
        opened += url
        // The fetch runs on its own thread, so openUrl returns at once and its caller is not
        // blocked. Only addresses containing /login? are followed, and the status code is thrown
        // away.
        if (followLogins && "/login?" in url) thread { (URL(url).openConnection() as HttpURLConnection).responseCode }
    }
}
