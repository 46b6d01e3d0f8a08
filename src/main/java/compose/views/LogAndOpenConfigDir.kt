/*
 * Handles the action of opening a config directory. invoke first records the
 * leftoverIDEDirectories usage counter, with UILeftoverDirectoriesSetter filling its fields. It
 * then writes a debug log line ending in the path. Last, it asks the OS integration manager to
 * open the path on an IO coroutine.
 */
package compose.views

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

private val logPrefix = decode(29, decodeChars(""))

internal class LogAndOpenConfigDir(
    private val statisticsManager: StatisticsManager,
    private val configDir: String,
    private val localScope: CoroutineScope,
    private val osIntegrationManager: OSIntegrationManager,
) : Function0<Unit> {
    override fun invoke() {
        statisticsManager.logger.logVararg(
            Fus.Counters.UI.leftoverIDEDirectories,
            UILeftoverDirectoriesSetter
        )
        Logger.debug(logPrefix + configDir)
        // Opening runs in localScope on Dispatchers.IO, so invoke returns before the path is
        // opened.
        localScope.launch(Dispatchers.IO) {
            osIntegrationManager.openPath(configDir)
        }
    }
}

// Prepares an obfuscated string literal for decoding.
private fun decodeChars(s: String): CharArray {
    val cs = s.toCharArray()
    // Only a one-character array gets this extra XOR with 0x1e; other arrays pass through
    // unchanged.
    if (cs.size == 1) {
        cs[0] = (cs[0].code xor 0x1e).toChar()
    }
    return cs
}

// Decodes an obfuscated string literal with the given key.
private fun decode(key: Int, cs: CharArray): String {
    for (i in cs.indices) {
        val mask = when (i % 7) {
            0 -> 115
            1 -> 19
            2 -> 73
            3 -> 99
            4 -> 30
            5 -> 50
            else -> 30
        }
        // Each character is XORed with the key combined with a mask chosen by index mod 7, so the
        // masks repeat every seven characters.
        cs[i] = (cs[i].code xor (key xor mask)).toChar()
    }
    return String(cs).intern()
}
