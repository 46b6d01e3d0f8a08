/*
 * Builds the main window from Compose state. One search-text state is written by the search field
 * and read by every tab list. A nullable selection is set from the Services tab and read by the
 * Projects tab, which switches tabs through the navigator. The header reads its managers from
 * composition locals and collects the update, organization and account flows, so it redraws
 * whenever they emit. The menu is rebuilt on each recomposition from the current account list.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.demo.LocalStorageManager
import com.jetbrains.toolbox.demo.LocalUpdateManager
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import compose.components.ProjectsList
import compose.components.ServicesList
import compose.components.TabSwitchItemImpl
import compose.components.ToolsList
import compose.components.TabSwitchItemTitleImpl
import compose.components.decorations.FadeInOut
import compose.navigation.switchToProjects
import compose.navigation.switchToServices
import compose.navigation.switchToTools
import compose.views.settings.components.MainTabs
import jewel.Dropdown
import jewel.DropdownItem
import jewel.unit
import navigation.LocalNavigator
import navigation.getTitle
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DisposableShortcutSubscription

/**
 * The main screen: the header with the self-update link, what's new and the main menu, then the Tools, Projects
 * and Services tabs with the search field, whose filter each tab gets.
 */
@Composable
fun Main(updateStatus: UpdateInfo) {
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    // The state object itself is kept, not only the delegated value, because ClearProjectFilter
    // needs the state to clear the text from outside the search field.
    val filterState = remember { mutableStateOf(TextFieldValue()) }
    var filter by filterState
    // Null means the Projects tab shows its usual list. The value set from the Services tab is
    // passed to ProjectsList along with ClearBrowseSpaceProjects, which receives the same state.
    val browseSpaceProjects = remember { mutableStateOf<String?>(null) }

    // Registers the shortcuts that switch to each of the three tabs. Each action gets the
    // statistics manager and the navigator.
    DisposableShortcutSubscription(Unit) {
        addShortcut(switchToTools, true, SwitchToToolsAction(statisticsManager, navigator))
        addShortcut(switchToProjects, true, SwitchToProjectsAction(statisticsManager, navigator))
        addShortcut(switchToServices, true, ServicesTabSwitch(statisticsManager, navigator))
    }

    Column(Modifier.fillMaxSize()) {
        MainHeader(updateStatus)
        // The order must follow Tab's constants. MainTabs gets mainPageTab.ordinal as the selected
        // index, and picking index i changes to Tab.values()[i]. For example, index 1 reaches
        // Projects only if Projects is Tab's second constant.
        val items = listOf(
            TabSwitchItemTitleImpl(Tab.Tools.getTitle(), scrollable = false) { MainTabContent(Tab.Tools, filter.text) },
            TabSwitchItemTitleImpl(Tab.Projects.getTitle(), scrollable = false) {
                ProjectsList(filter.text, browseSpaceProjects.value, ClearBrowseSpaceProjects(browseSpaceProjects))
            },
            TabSwitchItemImpl(ComposableSingletonsMainKt.servicesTabTitle, scrollable = false) {
                // a team-service instance's projects are shown unfiltered in the Projects tab
                ServicesList(filter.text) {
                    // The order matters: the chosen instance is stored and the filter cleared
                    // before the tab changes, so the Projects tab opens on that instance with no
                    // leftover search text.
                    browseSpaceProjects.value = it
                    ClearProjectFilter(filterState)()
                    navigator.changeTab(Tab.Projects)
                }
            },
        )
        MainTabs(
            items,
            navigator.mainPageTab.ordinal,
            filter,
            { index, _ -> navigator.changeTab(Tab.values()[index]) },
            { filter = it },
            Modifier.weight(1f)
        )
    }
}

/** The list of [tab], filtered by [filter]; each tab's list comes with its own part of the program. */
@Composable
private fun MainTabContent(tab: Tab, filter: String) {
    // Only the Tools tab is drawn here; any other tab draws nothing from this function.
    when (tab) {
        // collectAsState subscribes to the manager's state, so the tools list recomposes each time
        // that state emits a new value.
        Tab.Tools -> ToolsList(LocalApplicationManager.current.state.collectAsState().value, filter)
        else -> {}
    }
}

@Composable
private fun MainHeader(updateStatus: UpdateInfo) {
    val i18n = LocalI18n.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val applicationManager = LocalApplicationManager.current
    val accountManager = LocalAccountManager.current
    val osIntegration = LocalOsIntegration.current
    val storageManager = LocalStorageManager.current
    val updateManager = LocalUpdateManager.current
    val window = LocalApplicationWindow.current
    // The scope is tied to the header's place in the composition, so coroutines launched in it by
    // the menu handler are cancelled when the header leaves.
    val scope = rememberCoroutineScope()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The update part fades in while an update is either available or running, and fades out
        // once both flags are false.
        FadeInOut(updateStatus.updateAvailable || updateStatus.updateRunning) {
            ThemedUpdateContent(updateManager, i18n, updateStatus)(this)
        }
        // the organization's sign-in warning, while nobody is signed in to the organization this machine belongs to
        val organizationConfig by LocalEnterpriseConfigManager.current.machineConfig.collectAsState()
        val organizationAccounts by accountManager.enterprise.accounts.collectAsState()
        // A null machine config also hides the warning, whatever the account list holds.
        organizationConfig?.takeIf { organizationAccounts.isEmpty() }?.let {
            Box(Modifier.semantics { contentDescription = i18n.tr("Organization sign-in") }) { EnterpriseWarningContent(it)() }
        }
        // This empty row takes all width left over by weight 1, pushing the what's-new button and
        // the menu to the right edge.
        Row(Modifier.weight(1f)) {}
        UpdateInfoButton(
            i18n.tr("What's new"),
            statisticsManager,
            navigator,
            // the self-update feed's notes are this version's when it offers no newer one
            RemoteFeedItem(
                FusFieldDescriptions.SELF, Build.version, Build.version,
                whatsNew = updateStatus.whats_new.takeIf { updateStatus.version == updateStatus.current }
            ),
            storageManager,
            updateStatus
        )()
        // Collecting the accounts rebuilds the menu when sign-in changes. With two accounts only
        // the first gets a row, and Log in appears only while the list is empty.
        val accounts by accountManager.jba.accounts.collectAsState()
        // The ids of the menu's actions are absent from this source, as are those that MainMenuHandler compares.
        val menu = buildList {
            accounts.firstOrNull()?.let { add(DropdownItem("") { MainMenuAccountDropdownItem(it)(this) }) }
            add(DropdownItem(i18n.tr("Settings"), ""))
            add(DropdownItem("") { MainMenuAccountLabel(i18n)(this) })
            add(DropdownItem(i18n.tr("About"), ""))
            if (accounts.isEmpty()) add(DropdownItem(i18n.tr("Log in"), ""))
            add(DropdownItem(i18n.tr("Check for updates"), ""))
            add(DropdownItem.delimiter)
            add(DropdownItem(i18n.tr("Quit"), ""))
        }
        Box(Modifier.semantics { contentDescription = i18n.tr("Main menu") }) {
            Dropdown(
                menu,
                MainMenuHandler(scope, accountManager.jba, navigator, applicationManager, statisticsManager, window, osIntegration)
            ) {
                MainMenuTooltip(i18n)()
            }
        }
    }
}
