/*
 * Shows a confirmation dialog for leaving an enterprise organization, taking the enterprise config
 * manager, account manager and translator from composition locals. Confirming launches a coroutine
 * on the config manager that logs out the given primary account, if one is given, and then leaves
 * the organization. Any Throwable is logged, and the dismiss callback runs afterward in every
 * case. Dialog texts come from decodedStrings, a table built once by XOR helpers, while the log
 * message comes from a private object with its own helpers.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccount
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import compose.components.Dialog
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

/**
 * Dismissing passes onDismissAction straight to Dialog, while confirming calls it only after the
 * coroutine's work ends.
 */
@Composable
fun LeavingEnterpriseDialog(
    primary: ToolboxEnterpriseAccount? = null,
    onDismissAction: (uiGenerator: UIGenerator) -> Unit
) {
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current
    val accountManager = LocalAccountManager.current
    val enterpriseAccountProvider = accountManager.enterprise
    val i18n = LocalI18n.current
    Dialog(
        title = i18n.tr(decodedStrings[9]),
        text = i18n.tr(decodedStrings[3]),
        onPrimaryAction = { uiGenerator ->
            enterpriseConfigManager.launch {
                try {
                    // When primary is null, no logout happens, but the organization is still left.
                    primary?.let {
                        enterpriseAccountProvider.logout(it.id)
                    }
                    // Runs after logout, so a logout failure skips leaving the organization and
                    // jumps to the catch.
                    enterpriseConfigManager.leaveOrganization()
                } catch (t: Throwable) {
                    // Catching Throwable keeps failures from escaping the launched coroutine, and
                    // the error is only logged.
                    Logger.error(t, LeavingEnterpriseDialogMessages.get(0))
                } finally {
                    // Runs on success or failure and passes on the same uiGenerator the primary
                    // action received.
                    onDismissAction(uiGenerator)
                }
            }
        },
        onDismissAction = onDismissAction,
        primaryButton = i18n.tr(decodedStrings[1]),
        dismissButton = i18n.tr(decodedStrings[5])
    )
}

/**
 * Holds its own table and helpers, separate from the file-level ones and using different
 * constants.
 */
private object LeavingEnterpriseDialogMessages {
    // Decodes the messages used by the submit coroutine.
    private val strings: Array<String> = run {
        val table = Array(2) { "" }
        var index = 0
        val encoded = ""
        val length = encoded.length
        // Each later chunk's length is read from the char right after the previous chunk, and the
        // first length is fixed here.
        var chunkLength = '\u0019'.code
        var position = -1
        while (length > 0) {
            position++
            table[index++] = decodeChars(64, encoded.substring(position, position + chunkLength).toXorChars())
            position += chunkLength
            if (position >= length) {
                break
            }
            chunkLength = encoded[position].code
        }
        table
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the table's two slots.
     */
    fun get(index: Int): String = strings[index]

    private fun String.toXorChars(): CharArray {
        val chars = toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x62).toChar()
        }
        return chars
    }

    /**
     * Char i is XORed with one of seven constants chosen by i % 7 and then with encode, so i = 8
     * uses 125 xor encode. Interning lets equal decoded strings share one instance.
     */
    private fun decodeChars(encode: Int, chars: CharArray): String {
        chars.indices.forEach { i ->
            chars[i] = chars[i].code.let { char ->
                char xor when (i % 7) {
                    0 -> 60
                    1 -> 125
                    2 -> 103
                    3 -> 93
                    4 -> 89
                    5 -> 82
                    else -> 98
                }.xor(encode)
            }.toChar()
        }
        return chars.concatToString().intern()
    }
}

// Decodes the file's string table from two encoded parts with different keys.
private val decodedStrings: Array<String> = run {
    // The table has ten slots, and chunks from both parts fill them in order through index.
    val table = Array(10) { "" }
    var index = 0
    var encoded = ""
    var length = encoded.length
    var chunkLength = '2'.code
    var key = 61
    var position = -1
    var secondPart = false
    while (length > 0) {
        position++
        table[index++] = decodeChars(key, encoded.substring(position, position + chunkLength).toXorChars())
        position += chunkLength
        // More chunks remain in this part, so the char at position gives the next chunk length.
        if (position < length) {
            chunkLength = encoded[position].code
            continue
        }
        // Once both parts have been read, the table is complete.
        if (secondPart) {
            break
        }
        // Switches to the second part by resetting position and using key 20 and a new first chunk
        // length.
        encoded = ""
        length = encoded.length
        chunkLength = '\u000f'.code
        key = 20
        position = -1
        secondPart = true
    }
    table
}

private fun String.toXorChars(): CharArray {
    val chars = toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x75).toChar()
    }
    return chars
}

/**
 * Uses the same scheme as the object's decodeChars but with other constants, and the key is 61 for
 * the first part and 20 for the second. For example, i = 7 uses 52 xor key.
 */
private fun decodeChars(encode: Int, chars: CharArray): String {
    chars.indices.forEach { i ->
        chars[i] = chars[i].code.let { char ->
            char xor when (i % 7) {
                0 -> 52
                1 -> 54
                2 -> 33
                3 -> 3
                4 -> 28
                5 -> 67
                else -> 117
            }.xor(encode)
        }.toChar()
    }
    return chars.concatToString().intern()
}
