/*
 * Runs the dialog's sign-in action as a suspend function over shared Compose states. It resets the
 * busy flag and the error, checks the entered URL, and then either stores an error or connects.
 * The URL and the logged accounts come in through state. The outcome goes out through
 * signingInState, errorMessageState and loginStartedState, which the error and loader components
 * read. The private properties only forward to those states, so every read sees the latest value.
 */
package compose.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.jetbrains.toolbox.InvalidUrlException
import com.jetbrains.toolbox.datamodel.SpaceServiceConfig
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.ServiceManager

import kotlinx.coroutines.CoroutineScope

import org.xnap.commons.i18n.I18n

class SignInToSpaceDialogSignIn(
    private val i18n: I18n,
    private val loggedAccounts: State<List<SpaceServiceInstance>>,
    private val serviceManager: ServiceManager,
    private val onSignIn: (generator: UIGenerator) -> Unit,
    private val eventGenerator: UIGenerator,
    private val signingInState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val urlState: MutableState<String>,
    private val loginStartedState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isSigningIn = false
        // Reset first, so an earlier attempt's error or busy flag does not linger.
        errorMessage = null

        // Branches are checked in order: a blank URL is caught before the duplicate check, and
        // only a new URL reaches connect. The branch's value becomes the error, with null meaning
        // success.
        errorMessage = if (url.isBlank()) {
            i18n.tr(strings[1])
        } else if (loggedAccounts.value.any { it.instanceUrl.contains(url, true) }) {
            i18n.tr(strings[2])
        } else {
            // Set before connect, so the busy state is visible while the connection runs.
            isSigningIn = true
            try {
                serviceManager.connect(strings[0], SpaceServiceConfig(url))
                // onSignIn and loginStarted run only if connect returns without throwing.
                onSignIn(eventGenerator)
                loginStarted = true
                null
            } catch (e: InvalidUrlException) {
                isSigningIn = false
                e.error.text
            }
        }
    }

    private var isSigningIn: Boolean
        get() = signingInState.value
        set(isSigningIn) {
            signingInState.value = isSigningIn
        }
    private var errorMessage: String?
        get() = errorMessageState.value
        set(errorMessage) {
            errorMessageState.value = errorMessage
        }
    private val url
        get() = urlState.value
    private var loginStarted: Boolean
        get() = loginStartedState.value
        set(loginStarted) {
            loginStartedState.value = loginStarted
        }

    private companion object {
        // String table unpacked from two scrambled, length-prefixed segments at class load.
        val strings: Array<String> = MutableList(4) { "" }.apply {
            unpack("", 5, 47, this)
            unpack("", 26, 60, this)
        }.toTypedArray()

        /**
         * This uses the same segment walk as the loader's table, with its own key and masks.
         */
        fun unpack(packed: String, firstLength: Int, key: Int, into: MutableList<String>) {
            var start = 0
            var length = firstLength
            while (packed.isNotEmpty()) {
                into += descramble(key, packed.substring(start, start + length))
                start += length
                if (start >= packed.length) {
                    break
                }
                length = packed[start].code
                start++
            }
        }

        fun descramble(key: Int, value: String): String {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x7b).toChar()
            }
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 94
                    1 -> 95
                    2 -> 51
                    3 -> 45
                    4 -> 20
                    5 -> 61
                    else -> 123
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
