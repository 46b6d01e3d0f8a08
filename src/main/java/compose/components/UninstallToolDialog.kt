/*
 * Shows a confirmation dialog for uninstalling a tool, with its text taken from a table of
 * localized keys built once when the file loads. When info is null nothing is shown. Confirming
 * starts the uninstall in a coroutine on the application manager, logs an OK statistics event and
 * then calls onConfirm. Dismissing logs a CANCEL event and then calls onCancel.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import kotlinx.coroutines.launch

// Strings are stored encoded as length-prefixed chunks and decoded once on load.
private val strings: Array<String> = run {
    // The slots are filled in call order through the shared count, so the two segments together
    // must yield at most 14 chunks.
    val result = Array(14) { "" }
    var count = 0
    // The first chunk's length is firstChunk, and each later length is the char code just after
    // the previous chunk; for example, with firstChunk 3 it reads data[0..3), takes the next
    // length from data[3] and resumes at 4.
    fun readSegment(data: String, firstChunk: Int, key: Int) {
        var chunk = firstChunk
        var pos = -1
        while (data.length > 0) {
            pos++
            result[count++] = decodeString(key, toChars(data.substring(pos, pos + chunk)))
            pos += chunk
            if (pos >= data.length) break
            chunk = data[pos].code
        }
    }
    readSegment("", 0x11, 18)
    readSegment("", 0x1c, 66)
    result
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Single-character chunks get an extra XOR with 0x3f before the shared decode.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x3f).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven characters, so index 9 uses the same mask as index 2.
        val mask = when (index % 7) {
            0 -> 105
            1 -> 64
            2 -> 108
            3 -> 17
            4 -> 62
            5 -> 85
            else -> 63
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

@Composable
fun UninstallToolDialog(
    info: ToolUninstallInfo? = null,
    onConfirm: () -> Unit,
    onCancel: () -> Unit
) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    // The remove flag picks the title, body and dismiss keys; the primary button key is the same
    // in both cases.
    info?.let {
        // Because the uninstall is only launched, onConfirm runs before it finishes.
        Dialog(
            title = if (it.remove) i18n.tr(strings[10], it.name) else i18n.tr(strings[2], it.name),
            text = if (it.remove) i18n.tr(strings[6]) else i18n.tr(strings[8]),
            primaryButton = i18n.tr(strings[9]),
            onPrimaryAction = { _ ->
                applicationManager.launch { applicationManager.uninstallApplication(it.applicationType, it.channelId) }
                statisticsManager.logger.log(
                    Fus.Counters.UI.notifications,
                    FusEnums.UIAction.OK,
                    it.eventGenerator,
                    FusEnums.NotificationType.UNINSTALL_CONFIRMATION
                )
                onConfirm()
            },
            dismissButton = if (it.remove) i18n.tr(strings[1]) else i18n.tr(strings[0]),
            onDismissAction = { _ ->
                statisticsManager.logger.log(
                    Fus.Counters.UI.notifications,
                    FusEnums.UIAction.CANCEL,
                    it.eventGenerator,
                    FusEnums.NotificationType.UNINSTALL_CONFIRMATION
                )
                onCancel()
            },
        )
    }
}
