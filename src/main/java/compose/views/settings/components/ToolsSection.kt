package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.demo.localApplicationManager
import com.jetbrains.toolbox.demo.localDiskUsage
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localSettingsManager
import com.jetbrains.toolbox.demo.localStatisticsManager

import compose.components.decorations.FadeInOut
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection
import compose.components.form.FormFields
import compose.components.form.PathInput
import compose.components.form.formField

import navigation.localNavigator

@Composable
fun ToolsSection(onClick: () -> Unit, modifier: Modifier = Modifier, expanded: Boolean = false)  {
    val settingsManager = localSettingsManager.current
    val statisticsManager = localStatisticsManager.current
    val navigator = localNavigator.current
    val diskUsage = localDiskUsage.current
    val i18n = localI18n.current
    val applicationDiskUsage = diskUsage.diskUsage.collectAsState()
    val settings = settingsManager.settings.collectAsState()
    CollapsibleSection(title = i18n.tr(strings[0]), expanded = expanded, onClick = onClick, modifier = modifier) {
        
        val applicationManager: ApplicationManager = localApplicationManager.current

        BooleanPreference(value = settings.value.tools.updateAllAutomatically,
            updateBooleanValue = settingsManager::updateAutomaticallyToolsUpdateGlobalSetting,
            label = i18n.tr(strings[10]))

        PathInput(label = i18n.tr(strings[2]),
            hint = i18n.tr(strings[3]),
            updateValue = applicationManager::setInstallLocation,
            placeHolder = StandardPaths.getAppLocalDataLocation(),
            value = settings.value.install_location?.ifEmpty { StandardPaths.getAppLocalDataLocation() }
                ?: StandardPaths.getAppLocalDataLocation()
        )

        BooleanPreference(value = settings.value.channelHistory > 1,
            updateBooleanValue = settingsManager::setChannelHistory,
            label = i18n.tr(strings[15]),
            timestamp = {
              Column {
                  Text(applicationDiskUsage.value.cacheSizeBytes.getStringDirSize())
                  TextButton(
                    onClick = {
                        applicationManager.clear(AppClear.CHANNEL_HISTORY)
                    },
                    button = {
                        container = Palette.Button.containerWarning
                        disabledContainer = Palette.Button.containerWarning
                    }
                  ) {
                      Text(text = i18n.tr(strings[6]))
                  }
              }
            })

        if (OS.isMac) {
            BooleanPreference(value = settings.value.tools.restartDockWhenUpdated,
                updateBooleanValue = settingsManager::changeRestartDockWhenToolIsUpdated,
                label = i18n.tr(strings[4]),
                description = i18n.tr(strings[1]))
        }

        BooleanPreference(
            value = settings.value.shellScripts.enabled,
            updateBooleanValue = settingsManager::updateShellScriptsSettings,
            label = i18n.tr(strings[14]),
            modifier = Modifier.formField(FormFields.ShellScripts)
        )

        FadeInOut(visible = settings.value.shellScripts.enabled, onStateChanged = { this@CollapsibleSection.animateInner = it }) {
            Column {
                val explicitlyAllowedShellScriptItem = KeyboardActionHandler.InputKeyAction(
                    label = i18n.tr(strings[9]),
                    validation = notBlankValueValidation("Cmd", i18n),
                    clearButton = clearButton("Cmd", i18n)
                )
                val explicitlyBlockedShellScriptItem = KeyboardActionHandler.InputKeyAction(
                    label = i18n.tr(strings[7]),
                    validation = notBlankValueValidation("Cmd", i18n),
                    clearButton = clearButton("Cmd", i18n)
                )
                val (explicitlyAllowed, updateExplicitlyAllowed) = explicitlyAllowedShellScriptItem
                val (explicitlyBlocked, updateExplicitlyBlocked) = explicitlyBlockedShellScriptItem

                Column {
                    ItemListInput(
                        title = i18n.tr(strings[9]),
                        inputField = explicitlyAllowed,
                        keyboardActionHandler = explicitlyAllowedShellScriptItem,
                        values = settings.value.shellScripts.explicitlyAllowedCommands,
                        checkItem =  settingsManager::addExplicitlyAllowedShellScript,
                        removeItem = settingsManager::removeExplicitlyAllowedShellScript)

                    ItemListInput(
                        title = i18n.tr(strings[7]),
                        inputField = explicitlyBlocked,
                        keyboardActionHandler = explicitlyBlockedShellScriptItem,
                        values = settings.value.shellScripts.explicitlyBlockedCommands,
                        checkItem =  settingsManager::addExplicitlyBlockedShellScript,
                        removeItem = settingsManager::removeExplicitlyBlockedShellScript
                    )
                }
            }
        }

        val direction = LocalLayoutDirection.current

        FadeInOut(visible = applicationDiskUsage.value.leftoverIDEDirectoryInfo.isNotEmpty()) {
            Row {
                var state by remember { mutableStateOf(false) }
                Column(alignmentX = Alignment.Start, alignmentVertical = Alignment.Center) {
                    Row {
                        Iconography.Icon(Iconography.alert_icon, contentColor = Palette.Icon.base)
                        ToolTip(tooltip = i18n.tr(strings[11]))
                    }
                }
                Column {  Text(text = i18n.tr(strings[12])) }
                Column(alignmentHorizontal = if (direction == LayoutDirection.Ltr) Alignment.End else Alignment.Start) {
                    IconButton(
                        onClick = {
                            state = true
                        }
                    ) {
                        if (state) {
                            CircularProgress(size = progressSpinnerSize())
                        }
                        Text(i18n.tr(strings[13]), style = Typography.captionSemi(), color = Palette.Text.base)
                        Spacer.Medium()
                    }


                    FullScreenDialog(
                        tag = "Tools-leftover-ide-directory-info-button",
                        visible = state,
                        onCloseDialog = { state = it },
                        container = {
                            style = compose.components.style.dialog.alert(EmptyStyles.Background.background, EmptyStyles.BoxRadius.Radius.medium)
                        },
                        geometryProperty = Geometry.PropertyType.DIALOG
                    ) {
                        leftovers(
                            i18n = i18n,
                            scopeState = statisticsManager.scopeStateHolder,
                            dismissDialog = { state = false },
                            navigateToIde = {
                                navigator.navigateToOverview()
                            },
                            channelManager = navigator::navigateToChannel,
                            diskUsage = applicationDiskUsage.value
                        )
                    }
                }
            }
        }

        FadeInOut(visible = applicationDiskUsage.value.downloadCacheBytes > 0) {
            Row {
                Column(alignmentX = Alignment.Start, alignmentVertical = Alignment.Center) {
                    Iconography.Icon(Iconography.alert_icon, contentColor = Palette.Icon.base)
                }
                Column {  Text(text = i18n.tr(strings[16])) }
                Column(alignmentHorizontal = if (direction == LayoutDirection.Ltr) Alignment.End else Alignment.Start) {
                    TextButton(
                        onClick = diskUsage::cleanDownloadsCache,
                        button = {
                            container =  { Palette.Button.containerWarning}
                            disabledContainer = { Palette.Button.disabledContainerWarning }
                            focused = { Palette.Button.containerWarning }
                            onFocused = { Palette.Button.focusedContainerWarning }
                        },
                        contentDescription = i18n.tr(strings[17])

                    ) {
                        Text(text = i18n.tr(strings[18]), style = Typography.isoSmall, color = Palette.Text.base)
                    }
                }
            }
        }
    }
}
