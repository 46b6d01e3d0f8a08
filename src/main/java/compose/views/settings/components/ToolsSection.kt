/*
 * Renders a collapsible settings section for installed tools, reading the settings and disk-usage
 * flows from composition locals and routing each control's change back to the settings manager or
 * application manager. Both flows are collected as state, so each emitted value recomposes the
 * section and the controls show the latest values. Remembered flags drive the purge confirmation
 * dialog and its progress fade. The shell-script allow and block lists are composed only while
 * shell scripts are enabled. The leftover-directory and download-cache rows fade in only when disk
 * usage reports something to act on.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalDiskUsage
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.humanFileSize

import compose.components.Dialog
import compose.components.decorations.FadeInOut
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.ContextHelp
import compose.components.form.FormFields
import compose.components.form.PathInput
import compose.components.form.formField

import jewel.Icon
import jewel.Label
import jewel.icons.icon.alert
import jewel.unit
import jewel.icons.Icon as Icons

import kotlinx.coroutines.launch

import navigation.LocalNavigator

import unnamed.WARNING_TEXT_COLOR

// The file's string table is absent from this source: its entries stay empty.
private val strings: Array<String> = Array(19) { "" }

/**
 * Expansion is held by the caller: expanded goes straight to CollapsibleSection and onClick is its
 * header handler, so the parent decides which section is open; modifier goes to the accordion
 * switch, not to the section body.
 */
@Composable
fun ToolsSection(onClick: () -> Unit, modifier: Modifier = Modifier, expanded: Boolean = false)  {
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val diskUsage = LocalDiskUsage.current
    val i18n = LocalI18n.current
    // Subscribes to the disk-usage flow, so cache size, leftover directories and download-cache
    // bytes re-render whenever the flow emits.
    val applicationDiskUsage = diskUsage.diskUsage.collectAsState()
    val settings = settingsManager.settings.collectAsState()
    CollapsibleSection(title = i18n.tr(strings[0]), expanded = expanded, onHeaderClick = onClick, accordionSwitchModifier = modifier) {
        
        val applicationManager: ApplicationManager = LocalApplicationManager.current

        BooleanPreference(value = settings.value.tools.updateAllAutomatically,
            onChange = settingsManager::updateAutomaticallyToolsUpdateGlobalSetting,
            text = i18n.tr(strings[10]))

        // The shown path falls back to the app-local data location when install_location is null
        // (the elvis branch) or empty (the ifEmpty branch); edits go to
        // applicationManager.setInstallLocation rather than the settings manager.
        PathInput(label = i18n.tr(strings[2]),
            description = i18n.tr(strings[3]),
            onValueChange = applicationManager::setInstallLocation,
            placeholder = StandardPaths.getAppLocalDataLocation(),
            path = settings.value.install_location?.ifEmpty { StandardPaths.getAppLocalDataLocation() }
                ?: StandardPaths.getAppLocalDataLocation()
        )

        // Both flags are remembered inside the section content, so they survive recomposition but
        // reset when the content leaves composition; purgeDialogState shows the dialog and
        // purgingState shows the loader.
        val purgeDialogState = remember { mutableStateOf(false) }
        val purgingState = remember { mutableStateOf(false) }
        // The switch reads as on only when channelHistory exceeds 1, e.g. 1 shows off and 2 shows
        // on; toggling passes the new Boolean to setChannelHistory.
        BooleanPreference(value = settings.value.channelHistory > 1,
            onChange = settingsManager::setChannelHistory,
            text = i18n.tr(strings[15]),
            description = {
              Column {
                  // The cache size is formatted by humanFileSize with 1 as its second argument.
                  Text(humanFileSize(applicationDiskUsage.value.cacheSizeBytes, 1))
                  // This button only opens the confirmation dialog; the purge itself runs from the
                  // dialog's primary action.
                  TextButton(
                    onClick = {
                        purgeDialogState.value = true
                    },
                    colors = ButtonDefaults.textButtonColors(backgroundColor = WARNING_TEXT_COLOR.current),
                  ) {
                      Text(text = i18n.tr(strings[6]))
                  }
              }
            })
        // OldVersionsPurgeClick receives both flags, so it can close the dialog and drive
        // purgingState, while DialogDismissClick gets only the dialog flag.
        if (purgeDialogState.value) {
            // the texts of the dialog's buttons are absent from this source
            Dialog(
                primaryButton = "",
                onPrimaryAction = OldVersionsPurgeClick(applicationManager, purgeDialogState, purgingState),
                dismissButton = "",
                onDismissAction = DialogDismissClick(purgeDialogState),
                content = { PurgeDialogText(i18n)() },
            )
        }
        // The loader fades with purgingState alone, independent of whether the dialog is still
        // shown.
        FadeInOut(visible = purgingState.value) { ToolsSectionLoaderContent(i18n)(this) }

        // The Dock restart option is composed only on macOS; on other systems the setting stays as
        // stored.
        if (OS.isMac) {
            BooleanPreference(value = settings.value.tools.restartDockWhenUpdated,
                onChange = settingsManager::changeRestartDockWhenToolIsUpdated,
                text = i18n.tr(strings[4]),
                description = i18n.tr(strings[1]))
        }

        // formField(FormFields.ShellScripts) tags this switch as a form field.
        BooleanPreference(
            value = settings.value.shellScripts.enabled,
            onChange = settingsManager::updateShellScriptsSettings,
            text = i18n.tr(strings[14]),
            modifier = Modifier.formField(FormFields.ShellScripts)
        )

        // Everything in this block is composed only while shell scripts are enabled; each
        // visibility change is passed to ensureVisible.
        FadeInOut(visible = settings.value.shellScripts.enabled, onVisibilityChanged = { ensureVisible(it) }) {
            Column {
                ToolsSectionContent(i18n, settings, settingsManager).invoke(this@FadeInOut)
                // Both Options objects are rebuilt on every recomposition, each using the same
                // "Cmd" key for its validation and clear button.
                val explicitlyAllowedShellScriptItem = ItemInput.Options(
                    label = i18n.tr(strings[9]),
                    validation = notBlankValueValidation("Cmd", i18n),
                    clearButton = clearButton("Cmd", i18n)
                )
                val explicitlyBlockedShellScriptItem = ItemInput.Options(
                    label = i18n.tr(strings[7]),
                    validation = notBlankValueValidation("Cmd", i18n),
                    clearButton = clearButton("Cmd", i18n)
                )
                // Destructuring keeps only the first component of each Options, which then serves
                // as that list's placeholder.
                val (explicitlyAllowed, _) = explicitlyAllowedShellScriptItem
                val (explicitlyBlocked, _) = explicitlyBlockedShellScriptItem

                Column {
                    // Adds and removes go straight to the settings manager; values come from the
                    // collected settings, so the list changes only after the settings flow emits
                    // the update.
                    ItemListInput(
                        title = i18n.tr(strings[9]),
                        placeholder = explicitlyAllowed,
                        inputOptions = explicitlyAllowedShellScriptItem,
                        values = settings.value.shellScripts.explicitlyAllowedCommands,
                        addItem =  settingsManager::addExplicitlyAllowedShellScript,
                        removeItem = settingsManager::removeExplicitlyAllowedShellScript)

                    ItemListInput(
                        title = i18n.tr(strings[7]),
                        placeholder = explicitlyBlocked,
                        inputOptions = explicitlyBlockedShellScriptItem,
                        values = settings.value.shellScripts.explicitlyBlockedCommands,
                        addItem =  settingsManager::addExplicitlyBlockedShellScript,
                        removeItem = settingsManager::removeExplicitlyBlockedShellScript
                    )
                }
            }
        }

        // Read once and shared by both rows below to put their action column at the trailing edge:
        // End for left-to-right, Start otherwise.
        val direction = LocalLayoutDirection.current

        // The row is shown only when disk usage lists at least one leftover IDE directory.
        FadeInOut(visible = applicationDiskUsage.value.leftoverIDEDirectoryInfo.isNotEmpty()) {
            Row {
                // opening is set before the click handler runs and nothing here resets it, so once
                // clicked the spinner stays until the row leaves composition.
                var opening by remember { mutableStateOf(false) }
                Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Center) {
                    Row {
                        Icon(Icons.alert, null, 2.unit, tint = WARNING_TEXT_COLOR.current)
                        ContextHelp(i18n.tr(strings[11])) { Label(i18n.tr(strings[11])) }
                    }
                }
                Column {  Text(text = i18n.tr(strings[12])) }
                Column(horizontalAlignment = if (direction == LayoutDirection.Ltr) Alignment.End else Alignment.Start) {
                    IconButton(
                        onClick = {
                            opening = true
                            LeftoverDirectoriesClickHandler(statisticsManager, navigator)()
                        }
                    ) {
                        if (opening) {
                            CircularProgressIndicator(Modifier.size(2.unit))
                        }
                        Text(i18n.tr(strings[13]))
                        Spacer(Modifier.width(1.unit))
                    }
                }
            }
        }

        // Remembered outside FadeInOut, so the clearing flag outlives the row hiding and
        // reappearing.
        val clearingState = remember { mutableStateOf(false) }
        // Shown only while downloadCacheBytes is positive; a value of zero hides the row.
        FadeInOut(visible = applicationDiskUsage.value.downloadCacheBytes > 0) {
            Row {
                Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Center) {
                    Icon(Icons.alert, null, 2.unit, tint = WARNING_TEXT_COLOR.current)
                }
                Column {  Text(text = i18n.tr(strings[16])) }
                Column(horizontalAlignment = if (direction == LayoutDirection.Ltr) Alignment.End else Alignment.Start) {
                    // The clear action runs in a coroutine launched on diskUsage and receives
                    // clearingState, so the loader below follows whatever that action sets the
                    // flag to.
                    TextButton(
                        onClick = { diskUsage.launch { ClearDownloadCacheAction(diskUsage, clearingState)(this) } },
                        colors = ButtonDefaults.textButtonColors(backgroundColor = WARNING_TEXT_COLOR.current),
                    ) {
                        Text(text = i18n.tr(strings[18]))
                    }
                    if (clearingState.value) LoaderWithLabel(i18n)
                }
            }
        }
    }
}
