package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.navigation.Navigator

import kotlinx.coroutines.launch

import navigation.Screen

/**
 * Bound to a single entry: every branch reads that entry's feed item and channel id, so one
 * instance serves one tool's menu.
 */
class InstalledToolMenuAction(
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val onUninstalling: (ToolUninstallInfo) -> Unit
) : (String) -> Unit {
    /**
     * An id that matches no branch leaves selectedItem null, and that null is still logged below.
     */
    override fun invoke(actionId: String) {
        var selectedItem: FusEnums.UISelectedItem? = null

        // when takes the first equal branch in the order written, so if two table entries held the
        // same text, the earlier branch would win (index 9 is checked before 8).
        when (actionId) {
            actionIds[0] -> {
                selectedItem = FusEnums.UISelectedItem.WHATS_NEW
                val feedItem = entry.feedItem
                statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew, OpenToolTabAction(feedItem))
                val idAndChannel = ApplicationIdAndChannel(feedItem.applicationType, entry.channelId)
                val isInstalledBefore = entry.isDetected
                // A missing settings object counts as not installed via link, so isCorporate
                // becomes false.
                val isCorporate = entry.settings?.installedViaLink ?: false
                navigator.navigate(Screen.WhatsNewInInstalledTool(feedItem, idAndChannel, isInstalledBefore, isCorporate))
            }
            actionIds[2] -> {
                selectedItem = FusEnums.UISelectedItem.SKIP_UPDATE
                // launch returns at once, so the popup log below runs before the skip finishes and
                // records only that it was chosen.
                applicationManager.launch { skipDefaultUpdate(applicationManager, entry) }
            }
            actionIds[3] -> {
                selectedItem = FusEnums.UISelectedItem.UNINSTALL
                // Uninstall is not carried out here; the name, type and channel are passed to the
                // caller's callback.
                onUninstalling(ToolUninstallInfo(entry.feedItem.name, entry.feedItem.applicationType, entry.channelId))
            }
            actionIds[4] -> {
                selectedItem = FusEnums.UISelectedItem.DOWNGRADE
                applicationManager.launch { downgradeTool(applicationManager, entry) }
            }
            actionIds[5] -> {
                selectedItem = FusEnums.UISelectedItem.SETTINGS
                statisticsManager.logger.logVararg(Fus.Counters.UI.toolSettings, OpenToolAction(entry.feedItem))
                val toolId = ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)
                val isCorporate = entry.settings?.installedViaLink ?: false
                navigator.navigate(Screen.InstalledToolSettings(toolId, isCorporate))
            }
            actionIds[6] -> {
                selectedItem = FusEnums.UISelectedItem.OTHER_VERSIONS
                val feedItem = entry.feedItem
                navigator.navigate(Screen.ToolVersions(feedItem.applicationType, feedItem.name))
            }
            actionIds[7] -> {
                selectedItem = FusEnums.UISelectedItem.CONFIGURE_RESHARPER
                applicationManager.launch { configureReSharper(applicationManager, entry) }
            }
            actionIds[9] -> {
                selectedItem = FusEnums.UISelectedItem.INSTALL_SKIPPED
                applicationManager.launch {
                    applicationManager.updateApplication(entry.feedItem.applicationType, entry.channelId)
                }
            }
            actionIds[8] -> {
                selectedItem = FusEnums.UISelectedItem.ROLLBACK
                applicationManager.launch { rollbackTool(applicationManager, entry) }
            }
            actionIds[10] -> {
                selectedItem = FusEnums.UISelectedItem.UPDATE
                applicationManager.launch { updateTool(applicationManager, entry) }
            }
        }

        // The counter carries whichever item the matching branch set, while generator,
        // manuallyInstalled and action are fixed for every call.
        statisticsManager.logger.logVararg(
            Fus.Counters.UI.installedToolsPopup
        ) {
            generator = FusEnums.UIGenerator.MOUSE
            manuallyInstalled = false
            action = FusEnums.UIAction.ACTION
            this.selectedItem = selectedItem
        }
    }

    companion object {
        // Index 1 holds the parameter name, the other entries are the menu action ids
        private val actionIds: Array<String> = decodeStrings()

        private fun decodeStrings(): Array<String> {
            // Eleven slots match the indices 0 to 10 used in invoke. count runs on across both
            // blocks, so the second block's parts fill the slots after the first block's.
            val result = Array<String?>(11) { "" }
            var count = 0
            // Each block is a run of parts, every part after the first prefixed by its length
            for ((data, firstLength, key) in listOf(Triple("", 9, 123), Triple("", 15, 126))) {
                var start = 0
                var length = firstLength
                while (data.length > 0) {
                    result[count++] = decodeString(key, data.substring(start, start + length))
                    start += length
                    if (start >= data.length) break
                    // The character after a part gives, by its code, the next part's length. For
                    // example, with a first length of 9 the part is characters 0 to 8, character 9
                    // holds the next length, and reading resumes at 10.
                    length = data[start].code
                    start++
                }
            }
            // The cast holds because every slot was filled with a non-null value when the array
            // was created.
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        /**
         * Each character is XORed with key combined with a seven-entry mask picked by position mod
         * 7, so applying the same routine twice gives back the input.
         */
        private fun decodeString(key: Int, text: String): String {
            val chars = text.toCharArray()
            // A one-character text gets one extra XOR before the masked pass.
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x7f).toChar()
            val mask = intArrayOf(40, 104, 55, 9, 74, 51, 127)
            for (index in chars.indices) {
                chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
            }
            // intern returns the pooled instance, so equal ids share one String object.
            return String(chars).intern()
        }
    }
}
