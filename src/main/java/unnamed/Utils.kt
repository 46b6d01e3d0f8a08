/*
 * Formats how long ago an epoch-millisecond time was, using plural-aware translation with message
 * keys taken from a table built once when the file loads. decodeStringTable walks length-prefixed
 * chunks and passes each one through toKeyedChars and then decodeString. Two composable helpers
 * tie subscriptions to a DisposableEffect so they are released when the effect is disposed, and
 * breakable prepares text for line wrapping.
 */
package unnamed

import compose.Shortcut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n

// Encrypted string table: two parts, each a run of entries prefixed by their length character
private val STRINGS: Array<String> = decodeStringTable()

/**
 * Each chunk's length is read from the character just before it. When the first part runs out, the
 * second part is read with key 9 and a first length of '%'.code, and the loop ends when that part
 * runs out too.
 */
private fun decodeStringTable(): Array<String> {
    val table = Array<String?>(32) { "" }
    var count = 0
    var data = ""
    var length = data.length
    var chunkLength = 5
    var offset = -1
    var key = 108
    var lastPart = false
    while (length > 0) {
        offset++
        table[count++] = decodeString(key, toKeyedChars(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset < length) {
            chunkLength = data[offset].code
            continue
        }
        if (lastPart) break
        data = ""
        length = data.length
        chunkLength = '%'.code
        offset = -1
        key = 9
        lastPart = true
    }
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

/**
 * Only a one-character chunk is changed here: its character is XORed with 0x77.
 */
private fun toKeyedChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x77).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every 7 characters; for example, index 8 gives 8 % 7 = 1 and mask 26,
        // so with key 9 that character is XORed with 9 xor 26 = 19.
        val mask = when (index % 7) {
            0 -> 41
            1 -> 26
            2 -> 26
            3 -> 14
            4 -> 5
            5 -> 112
            else -> 119
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // intern returns the JVM's canonical instance for equal strings.
    return String(chars).intern()
}

@Composable
fun humanizedRelativeTime(timeEpochMs: Long): String {
    val i18n = LocalI18n.current
    val nowMs = System.currentTimeMillis()
    // The current time is read during composition, so the text changes only when the caller
    // recomposes. A future time gives a negative difference and lands in the first branch.
    val diffSec = (nowMs - timeEpochMs) / 1000

    return when {
        diffSec < 60 -> i18n.tr(STRINGS[20])
        diffSec < 3600 -> {
            val m = diffSec / 60
            i18n.trn(STRINGS[27], STRINGS[17], m, m)
        }
        diffSec < 86_400 -> {
            // For example, 7,200 seconds is under 86,400, so h = 2 is passed both as the plural
            // count and as the format argument.
            val h = diffSec / 3600
            i18n.trn(STRINGS[23], STRINGS[10], h, h)
        }
        diffSec < 604_800 -> {
            val d = diffSec / 86_400
            i18n.trn(STRINGS[28], STRINGS[22], d, d)
        }
        // Months count as 30 days here, and years in the next branch count as 365 days.
        diffSec < 2_592_000 -> {
            val w = diffSec / 604_800
            i18n.trn(STRINGS[6], STRINGS[8], w, w)
        }
        diffSec < 31_536_000 -> {
            val m = diffSec / 2_592_000
            i18n.trn(STRINGS[19], STRINGS[25], m, m)
        }
        else -> {
            val y = diffSec / 31_536_000
            i18n.trn(STRINGS[29], STRINGS[18], y, y)
        }
    }
}

@Composable
fun <T> DisposableSignalSubscription(
    block: DisposableEffectScope.() -> Subscription<T>
) {
    // Keyed on Unit, block runs once when the effect enters composition and any later block passed
    // in is ignored. The subscription is disposed when the call leaves composition.
    DisposableEffect(Unit) {
        val subscription = block()

        onDispose {
            subscription.dispose()
        }
    }
}


@Composable
fun DisposableShortcutSubscription(
    // The effect is disposed and run again whenever this value changes
    input: Any,
    block: ShortcutSubscriptionScope.() -> Unit
) {
    val appWindow = LocalApplicationWindow.current

    DisposableEffect(input) {
        // Collects the shortcut subscriptions made in block, so they can be removed on dispose
        val subscriptions = ArrayList<Shortcut>()
        // Every Shortcut in the list at dispose time is removed from the window that was captured
        // at composition.
        ShortcutSubscriptionScope(subscriptions, appWindow).block()

        onDispose {
            for (subscription in subscriptions) {
                appWindow.removeShortcut(subscription)
            }
        }
    }
}

/**
 * Appends a soft hyphen (U+00AD) after every character, so the text may be broken at any position.
 */
fun String.breakable(): String {
    val result = StringBuilder()
    for (i in this.indices) {
        result.append(this[i]).append('\u00AD')
    }
    return result.toString()
}
