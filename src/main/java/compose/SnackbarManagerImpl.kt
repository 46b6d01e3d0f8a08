/*
 * Shows in-app notifications on a Compose SnackbarHostState that is attached later through
 * connect, and skips a message while the same text is still pending. showSnackbar adds the text to
 * a set guarded by a mutex, waits until connect has run, and retries the host call when it throws
 * IllegalStateException. It then always removes the text from the set. If a result arrives, it
 * logs a statistics event for typed notifications and reports whether the action was taken. A
 * companion string table, built once at class load, supplies the retry warning texts.
 */
package compose

import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult

import com.jetbrains.toolbox.InAppNotificationDuration
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.fus.Fus.Counters.UI
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.tinylog.kotlin.Logger

class SnackbarManagerImpl(val statisticsManager: StatisticsManager) : SnackbarManager {
    /**
     * Holds the texts now showing or waiting to show; only read or changed under mutex, so
     * concurrent callers see each other's entries.
     */
    private val messages = mutableSetOf<String>()
    private lateinit var connectedState: SnackbarHostState

    private val mutex = Mutex()

    /**
     * Until this runs, showSnackbar callers poll every 100 ms; a later call replaces the host used
     * by later attempts.
     */
    fun connect(snackbarHostState: SnackbarHostState) {
        this.connectedState = snackbarHostState
    }

    override suspend fun showSnackbar(info: SnackbarInfo): Boolean? {
        mutex.withLock {
            // A duplicate text returns null at once, without waiting, showing or logging.
            if (info.legacyMessage in messages) return null
            messages += info.legacyMessage
        }
        // The finally block removes the text even on failure or cancellation, so the same message
        // can be shown again later.
        val snackbarResult = try {
            while (!this::connectedState.isInitialized) {
                delay(100)
            }
            retry(times = 10, delay = 500) {
                connectedState.showSnackbar(
                    message = info.legacyMessage,
                    actionLabel = info.legacyActionLabel,
                    duration = when (info.duration) {
                        InAppNotificationDuration.Short -> SnackbarDuration.Short
                        InAppNotificationDuration.Long -> SnackbarDuration.Long
                        InAppNotificationDuration.Indefinite -> SnackbarDuration.Indefinite
                    }
                )
            }
        } finally {
            mutex.withLock {
                messages.remove(info.legacyMessage)
            }
        }

        // Null means every retry threw IllegalStateException; nothing is logged then.
        if (snackbarResult == null) return null

        // Only notifications with a type are counted, and any result other than ActionPerformed,
        // such as a dismissal, is logged as CANCEL.
        info.notificationType?.let { statisticsManager.logger.log(
            UI.notifications,
            if (snackbarResult == SnackbarResult.ActionPerformed) UIAction.OK else UIAction.CANCEL,
            UIGenerator.MOUSE,
            it
        ) }

        return snackbarResult == SnackbarResult.ActionPerformed
    }

    private suspend fun <T : Any> retry(
        times: Int,
        delay: Long,
        action: suspend () -> T,
    ): T? {
        // With times = 10 and delay = 500, a host that keeps throwing waits after each failure,
        // including the last, so about 5 seconds pass before null; other exceptions propagate.
        repeat(times) {
            try {
                return action()
            } catch (e: IllegalStateException) {
                Logger.warn(STRINGS[3] + e.message)
                delay(delay)
            }
        }
        Logger.warn(STRINGS[2] + times + STRINGS[4])
        return null
    }

    private companion object {
        // Encoded string table, decoded once when the class is loaded.
        val STRINGS: Array<String> = MutableList(5) { "" }.apply {
            decodeSegments("", 17, 107, this)
            decodeSegments("", 47, 112, this)
        }.toTypedArray()

        // Each segment after the first is prefixed by a char holding its length.
        private fun decodeSegments(data: String, firstLength: Int, key: Int, out: MutableList<String>) {
            // Starts at -1 because the loop increments before reading; after each segment, the
            // char at position gives the next length and the increment skips past it.
            var position = -1
            var length = firstLength
            while (data.length > 0) {
                position++
                out += decode(key, unmask(data.substring(position, position + length)))
                position += length
                if (position >= data.length) break
                length = data[position].code
            }
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Segments shorter than two chars get one extra xor before decode.
                chars[0] = (chars[0].code xor 0x6a).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every seven chars.
                val mask = when (index % 7) {
                    0 -> 76
                    1 -> 9
                    2 -> 46
                    3 -> 54
                    4 -> 122
                    5 -> 108
                    else -> 106
                }
                // Because each char is xored with key xor mask, applying this step twice returns
                // the input.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            return String(chars).intern()
        }
    }
}
