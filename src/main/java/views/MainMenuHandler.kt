/*
 * Dispatches main-menu action strings to their operations. As a (String) -> Unit it receives the
 * chosen action and compares it with entries of a companion string table. Settings, account and
 * about pages open on Dispatchers.IO in localScope. Login runs in the account provider's scope
 * while the settings screen, with the account field highlighted, is shown at once. The
 * application-list refresh runs in applicationManager's scope, and exit hides the window before
 * launching exitApp. The table is decoded once, when the companion initialises, from
 * length-prefixed chunks XORed with a seed and a seven-entry key cycle.
 */
package views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import compose.components.form.FormFields
import compose.navigation.Navigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.Screen

internal class MainMenuHandler(
    private val localScope: CoroutineScope,
    private val jba: JetBrainsAccountProvider,
    private val navigator: Navigator,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val window: ApplicationWindow,
    private val osIntegration: OSIntegrationManager
) : (String) -> Unit {
    override fun invoke(action: String) {
        // when compares with equals and takes the first branch that matches; an action that
        // matches no entry does nothing.
        when (action) {
            strings[2] -> localScope.launch(Dispatchers.IO) { openSettings(statisticsManager, navigator) }
            strings[4] -> {
                // Login is launched, not awaited, so navigation happens immediately while login
                // continues in jba's scope.
                jba.launch { loginToAccount(statisticsManager, jba) }
                navigator.navigate(Screen.Settings(highlightedField = FormFields.Account, isMainMenu = true))
            }
            strings[5] -> applicationManager.launch { applicationManager.refreshApplicationsList() }
            strings[0] -> localScope.launch(Dispatchers.IO) { openAccountSettings(statisticsManager, navigator) }
            strings[3] -> localScope.launch(Dispatchers.IO) { openAboutSettings(statisticsManager, navigator) }
            strings[6] -> {
                // The counter is logged synchronously before the URL-opening coroutine starts, so
                // it is recorded whatever that coroutine later does.
                statisticsManager.logger.logVararg(Fus.Counters.UI.toolOpenWebsite, ToolActionTracker)
                localScope.launch(Dispatchers.IO) { openUrl(osIntegration) }
            }
            strings[1] -> {
                // Hiding happens on the calling thread first, so the UI disappears before exitApp
                // runs; a null inner window skips the assignment.
                window.window?.isVisible = false
                // Unlike the other branches, this launch uses localScope's own dispatcher rather
                // than Dispatchers.IO.
                localScope.launch { exitApp(statisticsManager) }
            }
        }
    }

    companion object {
        private val KEYS = intArrayOf(18, 67, 16, 90, 109, 104, 15)

        // String table, stored as two encoded blocks with their own seeds
        @Suppress("UNCHECKED_CAST")
        private val strings: Array<String> = run {
            // There are eight slots for two blocks; any slot a block does not reach keeps its
            // initial non-null value, so the cast stays valid.
            val result = Array<String?>(8) { "" }
            val next = decodeBlock("", 61, 8, result, 0)
            // The second block continues from the slot returned by the first.
            decodeBlock("", 93, 3, result, next)
            result as Array<String>
        }

        private fun unmaskSingle(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // The extra XOR with 0xf applies only to one-character chunks.
                chars[0] = (chars[0].code xor 0xf).toChar()
            }
            return chars
        }

        private fun decode(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // For example, with seed 61 and KEYS[0] = 18, the first character of each chunk is
                // XORed with 47, and index 7 reuses that same key.
                chars[index] = (chars[index].code xor (seed xor KEYS[index % 7])).toChar()
            }
            return String(chars).intern()
        }

        // Each chunk is prefixed by the length of the following one; returns the next free slot in target
        private fun decodeBlock(encoded: String, seed: Int, firstLength: Int, target: Array<String?>, start: Int): Int {
            var count = start
            var chunkLength = firstLength
            var index = -1
            while (encoded.length > 0) {
                index++
                target[count++] = decode(seed, unmaskSingle(encoded.substring(index, index + chunkLength)))
                index += chunkLength
                // Reaching or passing the end after a chunk ends the block; otherwise index points
                // at the next length prefix.
                if (index >= encoded.length) {
                    return count
                }
                // The prefix character's code gives the next chunk length.
                chunkLength = encoded[index].code
            }
            return count
        }
    }
}
