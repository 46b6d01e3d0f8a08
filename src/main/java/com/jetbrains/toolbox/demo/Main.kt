package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.ThemeManagerImpl
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManagerImpl
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.ServiceManagerImpl
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.SnackbarManagerImpl
import java.io.File
import kotlinx.coroutines.launch
import navigation.Screen

/** The data folder: the `app.dataDir` property, or a folder in the user's home. */
fun dataDir(): File = File(System.getProperty("app.dataDir") ?: "${System.getProperty("user.home")}/.devtools-tray")

/** Creates the managers on [dataDir] and the window that shows them; [osIntegrationManager] opens URLs. */
fun createWindow(dataDir: File, osIntegrationManager: OSIntegrationManager = OSIntegrationManagerImpl()): ToolboxWindow {
    val settingsManager = SettingsManagerImpl(dataDir)
    val accountManager = AccountManagerImpl(dataDir)
    val statisticsManager = StatisticsManagerImpl(dataDir)
    val applicationManager = ApplicationManagerImpl(dataDir, settingsManager)
    val serviceManager = ServiceManagerImpl(dataDir, osIntegrationManager, accountManager.space)
    lateinit var window: ToolboxWindow
    window = ToolboxWindow(
        onWindowShown = {
            window.launch {
                RefreshApplicationsList(applicationManager)()
                RefreshProjects(window)()
            }
        },
        onWindowHidden = {},
        themeManager = ThemeManagerImpl(settingsManager),
        applicationManager = applicationManager,
        projectsManager = ProjectsManagerImpl(dataDir, settingsManager, applicationManager, serviceManager),
        accountManager = accountManager,
        updateManager = UpdateManagerImpl(),
        diskUsage = ApplicationDiskUsageImpl(),
        osIntegrationManager = osIntegrationManager,
        snackbarManager = SnackbarManagerImpl(statisticsManager),
        settingsManager = settingsManager,
        storageManager = StorageManagerImpl(dataDir),
        feedjetManager = FeedjetManagerImpl(),
        endUserAgreementManager = EndUserAgreementManagerImpl(dataDir),
        resourceLoader = ExternalResourceLoaderImpl(),
        statisticsManager = statisticsManager,
        enterpriseConfigManager = EnterpriseConfigManagerImpl(),
        enterpriseInviteManager = EnterpriseInvitationManagerImpl(),
        serviceManager = serviceManager,
        onboardingManager = OnboardingManagerImpl(dataDir)
    )
    return window
}

/** There is no tray icon here: the window opens at start, and the program ends when it is closed for good. */
fun main() {
    createWindow(dataDir()).show(Screen.Main)
}
