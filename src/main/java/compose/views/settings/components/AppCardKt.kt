/*
 * Renders the application's card in settings: a header with the build version, a copy-version
 * button that appears on hover, an icon, a log button and, when an update with release notes
 * exists, a what's-new link. The card's title, icon text and button label come from three
 * file-level string arrays. Each array is filled once by decodeBlob, which splits a blob into
 * chunks and passes each chunk to decodeChunk. Hover state set by the card's pointer filter drives
 * the fade of the copy button. Clicking the log button records a statistics event and then opens
 * the log file in a coroutine.
 */
package compose.views.settings.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.res.painterResource
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager
import components.COPY_BUTTON_SIZE
import compose.components.WhatsNewInAppLink
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.layout.Card
import compose.components.layout.defaultItemContentPadding
import jewel.Button
import jewel.unit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

// Decodes one chunk: single characters are pre-masked with the table's last entry,
// then every character is XORed with the key and the table entry for its position.
private fun decodeChunk(chunk: String, key: Int, table: IntArray): String {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor table[6]).toChar()
    }
    // The mask repeats every seven positions, so position 7 reuses table[0] and position 9 uses
    // table[2].
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor table[index % 7])).toChar()
    }
    // intern returns the JVM's pooled instance, so equal decoded strings share one object.
    return String(chars).intern()
}

// Splits a blob of length-prefixed chunks; the first chunk's length is given, each later one is read from the blob.
private fun decodeBlob(blob: String, firstLength: Int, key: Int, table: IntArray, out: MutableList<String>) {
    var length = firstLength
    // Starting at -1 lets the increment at the top of the loop place the first chunk at 0; on
    // later passes the increment steps past the length character. Example: with firstLength 3, the
    // first chunk is blob[0..3), blob[3] gives the next length, and the next chunk begins at 4.
    var index = -1
    while (blob.length > 0) {
        index++
        out.add(decodeChunk(blob.substring(index, index + length), key, table))
        index += length
        // Stops once no length character follows the last chunk.
        if (index >= blob.length) return
        length = blob[index].code
    }
}

/**
 * Decoded chunks are appended after the list's initial entries, and the list is frozen into an
 * array when the file's top-level values are initialised.
 */
private val strings: Array<String> = MutableList(5) { "" }.apply {
    val table = intArrayOf(58, 28, 3, 20, 5, 87, 117)
    decodeBlob("", 28, 51, table, this)
    decodeBlob("", 28, 26, table, this)
}.toTypedArray()

private val textStrings: Array<String> = MutableList(4) { "" }.apply {
    val table = intArrayOf(102, 71, 89, 26, 26, 74, 32)
    decodeBlob("", 11, 85, table, this)
    decodeBlob("", 16, 100, table, this)
}.toTypedArray()

private val buttonStrings: Array<String> = MutableList(2) { "" }.apply {
    val table = intArrayOf(31, 63, 41, 83, 28, 97, 81)
    decodeBlob("", 25, 81, table, this)
}.toTypedArray()

@Composable
fun AppCard(updates: UpdateInfo, contentPadding: PaddingValues? = defaultItemContentPadding) {
    // These locals must be provided by an enclosing composition; the card uses whichever managers
    // the host supplies.
    val osIntegration: OSIntegrationManager = LocalOsIntegration.current
    val statisticsManager: StatisticsManager = LocalStatisticsManager.current
    val i18n: I18n = LocalI18n.current

    // remember keeps the hover flag across recompositions, and writing it recomposes the header
    // parts that read it.
    val hoverState = remember {
        mutableStateOf(false)
    }

    // Both handlers return false, so pointer events are not consumed and still reach the card's
    // children.
    val hoverModifier = Modifier.pointerMoveFilter(
        onExit = { hoverState.value = false; false },
        onEnter = { hoverState.value = true; false }
    )

    Card(
        title = strings[4],
        headerEnd = {
            Row(
                modifier = Modifier.heightIn(min = COPY_BUTTON_SIZE),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                SecondaryText(
                    text = Build.version
                )
                Spacer(Modifier.width(0.5.unit))

                // The copy button fades in and out, and is shown only while the pointer is over
                // the card.
                FadeInOut(visible = hoverState.value) {
                    `ComposableSingletons$AppCardKt`.copyVersionButton(this)
                }

            }
        },
        modifier = hoverModifier,
        contentPadding = contentPadding,
        icon = {
            // the logo's path is hidden in this source: the placeholder art stands in for it
            Image(painter = painterResource(textStrings[0].ifEmpty { "icons/theme.svg" }), contentDescription = i18n.tra(
                textStrings[2],
                textStrings[3] to textStrings[1]
            ))
        },
        actions = {
            Button(text = i18n.tr(buttonStrings[1]), onClick = {
                statisticsManager.logger.logVararg(
                    Fus.Counters.UI.selfSettings,
                    { this.action = FusEnums.UIAction.LOG; this.generator = FusEnums.UIGenerator.MOUSE }
                )
                GlobalScope.launch { osIntegration.openLogFile() }
            })
        }
    ) {
        // Both checks are needed: an available update with no release notes shows no link.
        if (updates.updateAvailable && updates.whats_new != null) {
            // the what's new link
            WhatsNewInAppLink(availableUpdate = updates)
        }
    }
}
