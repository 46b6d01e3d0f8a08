/*
 * Builds two screens that show release notes through a shared card, one with a bottom bar for
 * installing an update. WhatsNewInLatestApp collects the update manager's status as Compose state,
 * so every status change recomposes both the bar and the body. The bar appears only while an
 * update is available or running. It shows a loader during a running update, and otherwise a
 * button that logs a usage counter and starts the update. The bar's labels are read from
 * UiStrings, which fills its fixed nine-slot array once, on first access, by XOR-decoding
 * length-prefixed chunks.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.WhatsNew
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.fus.Fus.Counters
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource

import components.layout.View

import compose.components.Loader
import compose.components.WhatsNew as WhatsNewCard

import jewel.Button
import jewel.unit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Composable
fun WhatsNewInLatestApp() {
    val updateManager = LocalUpdateManager.current
    val statisticsManager = LocalStatisticsManager.current
    val state = updateManager.status.collectAsState()
    View(bottomBarVisible = state.value.updateAvailable || state.value.updateRunning, bottomBar = {
        val i18n = LocalI18n.current;
        if (state.value.updateRunning) {
            Row(
                Modifier.heightIn(min = 3.unit),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Loader(i18n.tr(UiStrings.values[4]))
            }
        } else {
            // Clicking first logs the current version, then calls update(false) on GlobalScope, so
            // the update coroutine is not cancelled when this composable leaves the composition.
            Button(i18n.tr(UiStrings.values[7]), {
                statisticsManager.logger.logVararg(Counters.UI.whatsNew) {
                    action = UIAction.UPDATE
                    generator = UIGenerator.MOUSE
                    withSelf(state.value.version)
                    source = UISource.TOOLBOX_SETTINGS
                }
                GlobalScope.launch {
                    updateManager.update(false)
                }
            }, enabled = !state.value.updateRunning, primary = true)
        }
    }) {
        // The body stays empty while the status carries no release notes.
        state.value.whats_new?.let {
            WhatsNewCard(it)
        }
    }
}

@Composable
fun WhatsNewInCurrentApp(wn: WhatsNew) {
    View() {
        WhatsNewCard(wn)
    }
}

// Text keys are kept encoded in two parts and decoded on first use.
private object UiStrings {
    /**
     * Indexes 4 and 7 used above must stay within the nine slots filled here.
     */
    val values: Array<String?> = load()

    private fun load(): Array<String?> {
        var data = ""
        var length = data.length
        var chunkLength = 28
        var index = -1
        var key = 36
        var lastPart = false
        val result = Array<String?>(9) { "" }
        var count = 0
        // Every string after the first takes its length from the char just before it. The loop
        // runs over two parts in turn, each with its own key and first chunk length, and returns
        // after finishing the second part.
        while (length > 0) {
            index++
            result[count++] = decodeString(key, toCharBuffer(data.substring(index, index + chunkLength)))
            index += chunkLength
            if (index < length) {
                // A prefix char with code 10 means the next string spans the 10 chars after it,
                // since the loop's index++ skips the prefix itself.
                chunkLength = data[index].code
                continue
            }
            if (lastPart) return result
            data = ""
            length = data.length
            chunkLength = 6
            index = -1
            key = 76
            lastPart = true
        }
        return result
    }
}
private fun toCharBuffer(str: String): CharArray {
    val chars = str.toCharArray()
    // A one-char string gets an extra XOR with 0x22 before the position-based decoding.
    if (chars.size < 2)
        chars[0] = (chars[0].code xor 0x22).toChar()
    return chars
}
private fun decodeString(k: Int, cb: CharArray): String {
    for (ix in cb.indices) {
        // The mask cycles every 7 positions. At ix 8 with key 36, 8 % 7 = 1 selects 111, and 36
        // xor 111 = 75.
        cb[ix] = (cb[ix].code xor (k xor when(ix % 7) {
            0 -> 21
            1 -> 111
            2 -> 122
            3 -> 38
            4 -> 30
            5 -> 126
            else -> 34
        })).toChar()
    }
    // intern returns the pooled instance, so equal labels share one String.
    return cb.concatToString().intern()
}
