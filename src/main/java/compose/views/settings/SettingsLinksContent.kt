/*
 * Renders the settings link section: a homepage link and then four tool links, built from a string
 * table that is decoded once when the companion loads. Every click first logs a settings UI event
 * through StatisticsManager, then runs a numbered website-open logger with the same manager. Link
 * captions go through I18n, while names and URLs are used as decoded.
 */
package compose.views.settings

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.HomepageLink
import compose.components.ToolLink
import org.xnap.commons.i18n.I18n
import unnamed.REPORT_ISSUE_URL

internal class SettingsLinksContent(
        private val i18n: I18n, private val statisticsManager: StatisticsManager
) : @Composable () -> Unit {
    companion object {
        /**
         * Filled eagerly at class load, so every index read in invoke must be below 17.
         */
        private val strings: Array<String> = decodeStrings()

        // The string table is kept as two blobs of length-prefixed chunks, each blob decoded with its own key.
        @Suppress("UNCHECKED_CAST")
        private fun decodeStrings(): Array<String> {
            val result = Array<String?>(17) { "" }
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var chunkLength = ' '.code
            var index = -1
            var key = 112
            var secondBlob = false
            // Each pass decodes one chunk whose length came from the char just before it; when the
            // first blob runs out, the state switches to the second blob with its own key and
            // starting length, and the loop ends after that blob.
            while (blobLength > 0) {
                // index points at the length char, so one step forward reaches the chunk's start.
                index++
                val chunk = blob.substring(index, index + chunkLength)
                result[count++] = decodeString(key, toXorChars(chunk))
                index += chunkLength
                if (index < blobLength) {
                    chunkLength = blob[index].code
                    continue
                }
                if (secondBlob) {
                    break
                }
                blob = ""
                blobLength = blob.length
                chunkLength = '\u000e'.code
                index = -1
                key = 103
                secondBlob = true
            }
            return result as Array<String>
        }

        private fun toXorChars(s: String): CharArray {
            val chars = s.toCharArray()
            // Only a one-char chunk gets the extra 0x3c XOR; longer chunks pass through unchanged.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x3c).toChar()
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every 7 positions and is combined with the blob key, for
                // example index 8 with key 112 uses 112 xor 65 = 49.
                val mask = when (index % 7) {
                    0 -> 120
                    1 -> 65
                    2 -> 38
                    3 -> 42
                    4 -> 68
                    5 -> 102
                    else -> 60
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    @Composable
    override fun invoke() {
        // Tab index 1 makes UiSettingsEvent record the ABOUT tab.
        HomepageLink(
                name = strings[2],
                url = strings[16],
                onClick = {
                    statisticsManager.onUiSettingsEvent(UiSettingsEvent(UIGenerator.EXTENDED_SCREEN_HOME_PAGE_LINK, 1))
                    ToolOpenWebsiteLogger1(statisticsManager)()
                }
        )
        // The second argument is translated and the other two are used as decoded; the last link
        // takes REPORT_ISSUE_URL as its third argument instead.
        ToolLink(ApplicationManagerModelAdditionalLink(
                strings[13], i18n.tr(strings[1]), strings[14]
        )) { statisticsManager.onUiSettingsEvent(UiSettingsEvent(UIGenerator.EXTENDED_SCREEN_OTHER_LINK, 1)); ToolOpenWebsiteLogger2(statisticsManager)() }
        // Only this link logs FEEDBACK_LINK, and the other tool links log OTHER_LINK.
        ToolLink(ApplicationManagerModelAdditionalLink(
                strings[5], i18n.tr(strings[10]), strings[9]
        )) { statisticsManager.onUiSettingsEvent(UiSettingsEvent(UIGenerator.EXTENDED_SCREEN_FEEDBACK_LINK, 1)); ToolOpenWebsiteLogger3(statisticsManager)() }
        ToolLink(ApplicationManagerModelAdditionalLink(
                strings[6], i18n.tr(strings[3]), strings[4]
        )) { statisticsManager.onUiSettingsEvent(UiSettingsEvent(UIGenerator.EXTENDED_SCREEN_OTHER_LINK, 1)); ToolOpenWebsiteLogger4(statisticsManager)() }
        ToolLink(ApplicationManagerModelAdditionalLink(
                strings[11], i18n.tr(strings[12]), REPORT_ISSUE_URL
        )) { statisticsManager.onUiSettingsEvent(UiSettingsEvent(UIGenerator.EXTENDED_SCREEN_OTHER_LINK, 1)); ToolOpenWebsiteLogger5(statisticsManager)() }
    }
}
