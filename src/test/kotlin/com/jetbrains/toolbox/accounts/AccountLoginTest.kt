/*
 * Tests signing in and out through the account manager against a local sign-in server that always
 * answers as user u1. The login URL is fetched directly over HTTP instead of opening a browser. A
 * second manager is built on the same data folder to check what was written to disk.
 */
package com.jetbrains.toolbox.accounts

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import signin.SignInServer

class AccountLoginTest {
    @get:Rule
    val dataDir = TemporaryFolder()

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server;
     * stop closes it afterwards.
     */
    private val server = SignInServer("u1", "ann@example.test", "Ann Example").start()
    private val ann = JetBrainsAccount("u1", "ann@example.test", "Ann Example")

    @After
    fun stop() = server.stop()

    /** Does what the browser does with the login page: follows it back to the program; gives the last answer's status. */
    private fun browse(url: String) = (URL(url).openConnection() as HttpURLConnection).responseCode

    @Test
    fun `signing in adds the account and keeps it in the data folder`() {
        val jba = AccountManagerImpl(dataDir.root, server.url).jba
        // copyUrlOnly makes the manager hand back the login URL instead of opening it. The 200 is
        // the status of the last page reached after following redirects.
        assertEquals(200, browse(jba.initiateLogin(copyUrlOnly = true)))
        assertEquals(listOf(ann), jba.accounts.value)
        // The second manager starts empty in memory, so its account can only come from the file
        // the first one saved.
        assertEquals(listOf(ann), AccountManagerImpl(dataDir.root, server.url).jba.accounts.value)
    }

    @Test
    fun `logging out removes the account`() {
        val jba = AccountManagerImpl(dataDir.root, server.url).jba
        browse(jba.initiateLogin(copyUrlOnly = true))
        runBlocking { jba.logout("u1") }
        assertEquals(emptyList<JetBrainsAccount>(), jba.accounts.value)
    }

    @Test
    fun `a refused sign-in adds no account`() {
        // The refusing server makes the login page end in 403, and the manager must then store
        // nothing.
        server.refuse = true
        val jba = AccountManagerImpl(dataDir.root, server.url).jba
        assertEquals(403, browse(jba.initiateLogin(copyUrlOnly = true)))
        assertEquals(emptyList<JetBrainsAccount>(), jba.accounts.value)
    }
}
