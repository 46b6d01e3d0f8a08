/*
 * Renders two clickable "what's new" links, one for an installed tool and one for an application
 * update, with labels looked up from the decoded strings table. On click, each link logs a UI open
 * event with a mouse generator to the statistics logger, then navigates to the matching what's-new
 * screen. The navigator, i18n and statistics manager are read from composition locals during
 * composition and captured by the click lambdas. decodeStrings fills the table once, in two passes
 * with different keys, passing each chunk through unpack and then decode.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import jewel.icons.Icon
import jewel.icons.icon.whatsNew
import navigation.Screen
import navigation.LocalNavigator

// Text constants are stored encoded and decoded into this table when the file class loads
private val strings: Array<String> = decodeStrings()

@Composable
fun WhatsNewInToolLink(
    tool: ApplicationManagerModelLocalEntryModel,
    sourceForFUS: UISource,
    ignoreAvailableUpdate: Boolean = false,
    distinguishBuilds: Boolean = false,
    showIcon: Boolean = false,
) {
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    val statisticsManager: StatisticsManager = LocalStatisticsManager.current

    val feedItem = tool.feedItem
    // When ignoreAvailableUpdate is true the link always describes the installed feed item;
    // otherwise a pending default update, converted to a remote feed item, takes precedence.
    val availableUpdate = if (ignoreAvailableUpdate) null
    else tool.defaultUpdate?.let { ApplicationManagerModelRemoteFeedItem.fromFeedItem(it) }
    // The click handler logs and opens displayedItem, so the screen shows the same item the label
    // describes.
    val displayedItem = availableUpdate ?: feedItem
    val body2 = MaterialTheme.typography.body2
    Link(
        when {
            // With no update the label has no version argument.
            availableUpdate == null -> i18n.tr(strings[2])
            // If the installed item and the update share a version, for example both 2.1, and
            // distinguishBuilds is true, the label shows the update's build number; with
            // distinguishBuilds false the else branch shows the version.
            feedItem.version == availableUpdate.version && distinguishBuilds -> i18n.tra(
                strings[8],
                strings[6] to availableUpdate.build
            )

            else -> i18n.tra(
                strings[13],
                strings[14] to availableUpdate.version
            )
        },
        onClick = {
            statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
                action = UIAction.OPEN
                generator = UIGenerator.MOUSE
                source = sourceForFUS
                withTool(displayedItem)
            }
            navigator.navigate(
                Screen.WhatsNewInInstalledTool(
                    displayedItem,
                    ApplicationIdAndChannel(tool.feedItem.applicationType, tool.channelId),
                    tool.isDetected,
                    tool.settings?.installedViaLink ?: false
                )
            )
        },
        icon = if (showIcon) Icon.whatsNew else null,
        style = body2
    )
}

@Composable
fun WhatsNewInAppLink(availableUpdate: UpdateInfo) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val body2 = MaterialTheme.typography.body2
    Link(
        i18n.tra(
            strings[10],
            strings[5] to availableUpdate.version
        ), onClick = {
        statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) {
            action = UIAction.OPEN
            generator = UIGenerator.MOUSE
            // withSelf records the application's own update version, and the source is always the
            // settings screen.
            withSelf(availableUpdate.version)
            source = UISource.TOOLBOX_SETTINGS
        }
        navigator.navigate(Screen.WhatsNewInApp(availableUpdate))
    }, style = body2
    )
}

@Suppress("UNCHECKED_CAST")
private fun decodeStrings(): Array<String> {
    // Fifteen slots, the highest index the link functions read being 14; count is the next slot to
    // fill.
    val table = Array<String?>(15) { "" }
    var count = 0
    var encoded = ""
    var length = encoded.length
    var chunkLength = 4
    var position = -1
    var key = 56
    var lastPart = false
    // position starts one before the chunk; the increment steps past the length character that
    // follows the previous chunk.
    while (length > 0) {
        position++
        val chunk = encoded.substring(position, position + chunkLength)
        table[count++] = decode(key, unpack(chunk))
        position += chunkLength
        if (position < length) {
            // The character after a chunk gives the length of the next chunk as its char code.
            chunkLength = encoded[position].code
            continue
        }
        // The loop ends after the second pass; after the first pass it switches to the second
        // source with its own key and first chunk length.
        if (lastPart) break
        // the second part of the table uses another key
        encoded = ""
        length = encoded.length
        chunkLength = 25
        position = -1
        key = 33
        lastPart = true
    }
    return table as Array<String>
}

private fun unpack(chunk: String): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size < 2) {
        // Only single-character chunks get this extra XOR with 0x3f; longer chunks pass through
        // unchanged.
        chars[0] = (chars[0].code xor 0x3f).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven characters and is XORed with the pass key, so equal
        // characters at different positions decode differently.
        val mask = when (index % 7) {
            0 -> 27
            1 -> 106
            2 -> 50
            3 -> 1
            4 -> 45
            5 -> 90
            else -> 63
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}
