package compose.components

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localSettingsManager
import com.jetbrains.toolbox.demo.localStatisticsManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.i18n.tra
import compose.components.layout.ItemMenu
import jewel.DropdownItem
import navigation.localNavigator

/**
 * Must be assigned before the first composition; reading an unassigned lateinit property throws
 * UninitializedPropertyAccessException.
 */
private lateinit var stringTable: Array<String>

@Composable
fun InstalledToolMenu(
    model: ApplicationManagerModelLocalEntryModel,
    showAction: Boolean,
    highlighted: Boolean,
    onUninstall: (ToolUninstallInfo) -> Unit
) {
    val applicationManager = localApplicationManager.current
    val navigator = localNavigator.current

    val settingsManager = localSettingsManager.current
    val settings by settingsManager.settings.collectAsState()

    val statisticsManager = localStatisticsManager.current

    val i18n = localI18n.current

    // The build is shown only when both internal flags are on; otherwise getToolVersion receives
    // false.
    val useBuild = settings.internal.enabled && settings.internal.showInstalledBuild
    // Version entries are enabled only while progress is null, so they stay disabled during a
    // running operation.
    val isUpdatable = model.progress == null

    // Rebuilt on every recomposition. Optional entries come first, then the delimiter, then the
    // version entries.
    val menuItems = mutableListOf<DropdownItem>().apply {
        val resharper = model.settingsModel.resharper
        if (resharper != null) {
            add(DropdownItem(i18n.tr(stringTable[55]), stringTable[56]))
        }
        // This entry is enabled only when the tool is installed.
        add(DropdownItem(i18n.tr(stringTable[19]), stringTable[74], model.isInstalled))
        val whatsNew = model.feedItem.whatsNew
        if (whatsNew != null) {
            add(DropdownItem(i18n.tr(stringTable[35]), stringTable[51]))
        }
        if (showAction) {
            add(DropdownItem(i18n.tr(stringTable[23]), stringTable[10]))
        }
        add(DropdownItem.delimiter)

        val defaultUpdate = model.defaultUpdate
        if (defaultUpdate != null) {
            // The ids here must match the click handler's branches; both entries come from the
            // same defaultUpdate.
            add(DropdownItem(i18n.tra(stringTable[20], stringTable[16] to getToolVersion(defaultUpdate, useBuild)), stringTable[82], isUpdatable))
            add(DropdownItem(i18n.tra(stringTable[24], stringTable[16] to getToolVersion(defaultUpdate, useBuild)), stringTable[30], isUpdatable))
        }
        val installRollback = model.installRollback
        if (installRollback != null) {
            add(DropdownItem(i18n.tra(stringTable[36], stringTable[16] to getToolVersion(installRollback, useBuild)), stringTable[53], isUpdatable))
        }
        val downgrade = model.downgrade
        if (downgrade != null) {
            add(DropdownItem(i18n.tra(stringTable[27], stringTable[16] to getToolVersion(downgrade, useBuild)), stringTable[8], isUpdatable))
        }
        val skippedUpdate = model.skippedUpdate
        if (skippedUpdate != null) {
            add(DropdownItem(i18n.tra(stringTable[86], stringTable[16] to getToolVersion(skippedUpdate, useBuild)), stringTable[22], isUpdatable))
        }
        add(DropdownItem(stringTable[49], isUpdatable) {
            BasicText(i18n.tr(stringTable[49]))
        })
    }

    ItemMenu(
        i18n.tr(stringTable[77]),
        menuItems,
        { statisticsManager.onActionStarted(UpdateActionType.UPDATE) },
        { statisticsManager.onActionStarted(UpdateActionType.UPDATE) },
        // Dispatches the selected menu entry to the matching tool action
        { selected ->
            statisticsManager.onActionStarted(UpdateActionType.UPDATE)
            // Any id other than the two update ids opens the uninstall flow.
            when (selected) {
                // If defaultUpdate has become null since the menu was built, the click does
                // nothing.
                stringTable[82] -> model.defaultUpdate?.let { applicationManager.scheduleUpdate(model, it, UPDATE) }
                stringTable[30] -> model.defaultUpdate?.let { navigator.onUpdateToolClicked(model, it) }
                else -> navigator.onOpenToolUninstall(model) { onUninstall(it) }
            }
        },
        { ItemMenuIcon(highlighted) }
    )
}
