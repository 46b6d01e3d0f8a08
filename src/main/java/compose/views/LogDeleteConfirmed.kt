/*
 * Confirms a delete request for one application. invoke logs the application's display name at
 * debug level. It then puts that application into the shared confirmDeleteState, which stays
 * null-typed when nothing is pending.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import org.tinylog.kotlin.Logger

private val logPrefix = decode(64, decodeChars(""))

internal class LogDeleteConfirmed(
    private val application: Application,
    private val confirmDeleteState: MutableState<Application?>,
) : Function0<Unit> {
    override fun invoke() {
        Logger.debug(logPrefix + application.displayName)
        // Writing a MutableState makes Compose readers of confirmDeleteState recompose with this
        // application.
        confirmDeleteState.value = application
    }
}

// Prepares an obfuscated string literal for decoding.
private fun decodeChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size == 1) {
        cs[0] = (cs[0].code xor 0x13).toChar()
    }
    return cs
}

// Decodes an obfuscated string literal with the given key.
private fun decode(key: Int, cs: CharArray): String {
    for (i in cs.indices) {
        val mask = when (i % 7) {
            0 -> 89
            1 -> 24
            2 -> 111
            3 -> 5
            4 -> 104
            5 -> 1
            else -> 19
        }
        // Same per-index mask cycle as in the sibling file, but with its own mask values; the
        // result is interned.
        cs[i] = (cs[i].code xor (key xor mask)).toChar()
    }
    return String(cs).intern()
}
