package compose.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.Freshness
import com.jetbrains.toolbox.datamodel.ToolOpenItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.fus.FusEnums
import components.layout.ScrollableColumn
import compose.components.decorations.rememberResettableState
import compose.navigation.dragDown
import compose.navigation.dragUp
import jewel.unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.DisposableShortcutSubscription

@Composable
fun ToolsList(
    model: ModelJson,
    filter: String = "",
    scrollState: ScrollState = rememberScrollState(),
    onToolLaunching: () -> Unit = {},
    onToolLaunched: () -> Unit = {},
    onToolInstalling: () -> Unit = {},
) {
    val applicationManager = LocalApplicationManager.current
    val onboardingManager = LocalOnboardingManager.current
    val statisticsManager = LocalStatisticsManager.current
    val storageManager = LocalStorageManager.current
    val density = LocalDensity.current.density
    val i18n = LocalI18n.current

    val informationalOnboardingFinished by onboardingManager.informationalOnboardingFinished.collectAsState()
    var selectedTool by remember { mutableStateOf<ApplicationManagerModelLocalEntryModel?>(null) }
    var size by remember { mutableStateOf(IntSize.Zero) }
    var selectedIndex by remember { mutableStateOf(-1) }

    var selectedKey by remember { mutableStateOf<ApplicationIdAndChannel?>(null) }
    val selectionMutex: Mutex = remember { Mutex() }
    val scope: CoroutineScope = rememberCoroutineScope()

    val listIsFiltered = filter.isNotEmpty()

    if (!informationalOnboardingFinished && selectedTool == null) {
        selectedTool = model.local.firstOrNull { it.isInstalled }
    }

    val installedTools = model.local.filter { it.matches(filter) }.map { entry ->
        val selectedType = selectedTool?.feedItem?.applicationType
        // Onboarding stays suppressed for every tool except the selected one
        val suppressOnboarding =
            selectedType != entry.feedItem.applicationType || selectedTool?.channelId != entry.channelId
        val toolKey = ApplicationIdAndChannel(entry.feedItem.applicationType, entry.channelId)
        key(toolKey) {
            var openingState by rememberResettableState(false, 3000L)
            ToolItem(
                key = toolKey,
                keyboardLaunch = {
                    openingState = true
                    onToolLaunching()
                    applicationManager.openTool(
                        statisticsManager,
                        entry,
                        FusEnums.UIGenerator.KEYBOARD,
                        FusEnums.ToolType.INSTALLED,
                        onToolOpened = { onToolLaunched() })
                },
                content = { isSelected, onUninstall ->
                    val isAvailable = model.remote.any { remote -> remote.feedItem.applicationType == entry.feedItem.applicationType }
                    InstalledTool(
                        entry,
                        !listIsFiltered,
                        isSelected,
                        isAvailable,
                        openingState,
                        suppressOnboarding,
                        if (entry.settingsModel.resharper != null) {
                            null
                        } else ({
                            openingState = true
                            onToolLaunching()
                            applicationManager.openTool(
                                statisticsManager,
                                entry,
                                FusEnums.UIGenerator.KEYBOARD,
                                FusEnums.ToolType.INSTALLED,
                                onToolOpened = { onToolLaunched() })
                        }),
                        onUninstall
                    )
                    entry.openItems.filter { it.isPrivate.not() }.forEach { subItem: ToolOpenItem ->
                        ChildTool(subItem, {
                            onToolLaunching()
                            applicationManager.openTool(
                                statisticsManager,
                                entry,
                                FusEnums.UIGenerator.KEYBOARD,
                                FusEnums.ToolType.INSTALLED,
                                openItem = subItem,
                                onToolOpened = { onToolLaunched() })
                        })
                    }
                })
        }
    }

    val manuallyInstalledTools = model.manual.filter { it.matches(filter) }
    val automaticallyInstalledTools = model.auto.filter { it.matches(filter) }

    val alreadyInstalledTools = model.local.map { it.feedItem.applicationType }.toSet()
    val readyToInstallTools = model.remote.filterNot { alreadyInstalledTools.contains(it.feedItem.applicationType) }

    val availableTools = if (listIsFiltered) {
        readyToInstallTools.map {
            it.rankedByMatch(filter)
        }.filter {
            it.second > 0
        }.sortedByDescending { it.second }
            .map { it.first }
    } else {
        readyToInstallTools
    }

    // Whether any tool that is not installed yet is fresh and still unseen
    val storage by storageManager.storage.collectAsState()
    val anyUnseenFreshTools = readyToInstallTools.any {
        val freshnessPeriod = storage.getFreshnessPeriodFor(it.feedItem.applicationType, it.feedItem.launched)
        it.installedBuilds.isEmpty() && freshnessPeriod?.isFresh == true && freshnessPeriod.freshness == Freshness.Unseen
    }

    var enforcedManualToolsVisibility by remember(filter, manuallyInstalledTools.size) {
        mutableStateOf(if (!listIsFiltered) null else manuallyInstalledTools.isNotEmpty())
    }
    var enforcedAutoToolsVisibility by remember(filter, automaticallyInstalledTools.size) {
        mutableStateOf(if (!listIsFiltered) null else automaticallyInstalledTools.isNotEmpty())
    }
    var enforcedAvailableToolsVisibility by remember(filter, availableTools.size) {
        mutableStateOf(if (!listIsFiltered) null else availableTools.isNotEmpty())
    }

    if (installedTools.isEmpty() && manuallyInstalledTools.isEmpty() && automaticallyInstalledTools.isEmpty() && availableTools.isEmpty()) {
        NoToolsMessage()
        return
    }

    LaunchedEffect(installedTools.size) {
        selectionMutex.withLock {
            val index = installedTools.indexOfFirst { it.key == selectedKey }
            selectedIndex = index

            if (selectedIndex == -1) {
                selectedKey = null
            }
        }
    }

    val pageSize = 9
    DisposableShortcutSubscription(installedTools) {
        addShortcut(dragDown) {
            if (listIsFiltered) return@addShortcut
            scope.launch {
                selectionMutex.withLock {
                    val tool = installedTools.getOrNull(selectedIndex) ?: return@withLock
                    if (selectedIndex >= installedTools.lastIndex) return@withLock
                    applicationManager.moveTool(tool.key, 1)
                    selectedIndex += 1
                    selectedKey = tool.key
                }
            }
        }
        addShortcut(dragUp) {
            if (listIsFiltered) return@addShortcut
            scope.launch {
                selectionMutex.withLock {
                    val tool = installedTools.getOrNull(selectedIndex) ?: return@withLock
                    if (selectedIndex <= 0) return@withLock
                    applicationManager.moveTool(tool.key, -1)
                    selectedIndex -= 1
                    selectedKey = tool.key
                }
            }
        }

        addShortcut(Key.Home) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = 0
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }
        addShortcut(Key.MoveEnd) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = installedTools.lastIndex
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }
        addShortcut(Key.PageUp) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = (selectedIndex - pageSize).coerceAtLeast(0)
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }
        addShortcut(Key.PageDown) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = (selectedIndex + pageSize).coerceAtMost(installedTools.lastIndex)
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }
        addShortcut(Key.DirectionDown) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = (selectedIndex + 1).coerceAtMost(installedTools.lastIndex)
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }
        addShortcut(Key.DirectionUp) {
            scope.launch {
                selectionMutex.withLock {
                    if (installedTools.isEmpty()) return@withLock
                    selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
                    selectedKey = installedTools[selectedIndex].key
                }
            }
        }

        addShortcut(Key.Enter) {
            scope.launch {
                selectionMutex.withLock {
                    installedTools.getOrNull(selectedIndex)?.keyboardLaunch?.invoke()
                }
            }
        }
    }

    var uninstallingToolState by remember { mutableStateOf<ToolUninstallInfo?>(null) }
    UninstallToolDialog(
        uninstallingToolState,
        { uninstallingToolState = null },
        { uninstallingToolState = null }
    )

    ScrollableColumn(
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned { coordinates ->
                size = coordinates.size / density.toInt()
            },
        scrollState = scrollState
    ) {
        CompositionLocalProvider(
            LocalViewportSize provides size,
            LocalViewportScrollState provides scrollState
        ) {
            installedTools.forEachIndexed { index, tool ->
                tool.content(index == selectedIndex) { info -> uninstallingToolState = info }
            }
            ToolsGroupSpacer()
        }
    }
}

@Composable
private fun ToolsGroupSpacer() {
    Spacer(Modifier.height(4.5.unit))
}

private val LocalViewportSize = compositionLocalOf { IntSize.Zero }
private val LocalViewportScrollState = compositionLocalOf { ScrollState(0) }
