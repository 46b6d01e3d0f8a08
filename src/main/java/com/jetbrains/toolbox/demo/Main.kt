/*
 * Starts the program as a desktop window. It chooses the data folder, sends the log to the console
 * and to a file in that folder, builds every manager on the folder and hands them all to one
 * ToolboxWindow. Several managers are shared between others (settings, accounts, applications,
 * statistics, the organization configuration, services), so each is built once here, before the
 * managers that take it. Each time the window is shown, one coroutine of the window refreshes the
 * applications and the projects and then checks the feed and the organization server.
 */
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
import org.tinylog.configuration.Configuration

/** The data folder: the `app.dataDir` property, or a folder in the user's home. */
fun dataDir(): File = File(System.getProperty("app.dataDir") ?: "${System.getProperty("user.home")}/.devtools-tray")

/** Creates the managers on [dataDir] and the window that shows them; [osIntegrationManager] opens URLs. */
fun createWindow(
    dataDir: File,
    osIntegrationManager: OSIntegrationManager = OSIntegrationManagerImpl(File(dataDir, LOG_FILE)),
): ToolboxWindow {
    // Built first because the application, theme, projects and disk-usage managers all read this
    // same settings instance.
    val settingsManager = SettingsManagerImpl(dataDir)
    // The account manager opens its login pages through the OS integration manager's openUrl.
    val accountManager = AccountManagerImpl(dataDir, browse = osIntegrationManager::openUrl)
    val statisticsManager = StatisticsManagerImpl(dataDir)
    // The projects manager reads this instance's state to learn which tools are installed.
    val applicationManager = ApplicationManagerImpl(dataDir, settingsManager)
    val feedjetManager = FeedjetManagerImpl(dataDir)
    val enterpriseConfigManager = EnterpriseConfigManagerImpl(dataDir)
    // The invitation manager compares each offer with this config manager's current configuration,
    // so both must share one instance.
    val enterpriseInviteManager = EnterpriseInvitationManagerImpl(enterpriseConfigManager)
    // The service manager signs in to team instances through the account manager's space provider.
    val serviceManager = ServiceManagerImpl(dataDir, osIntegrationManager, accountManager.space)
    // The onWindowShown lambda refers to the window that is still being constructed. A lateinit
    // var lets the lambda capture it, and the lambda only runs after the assignment below has
    // completed.
    lateinit var window: ToolboxWindow
    window = ToolboxWindow(
        onWindowShown = {
            window.launch {
                // These steps run one after another in the same coroutine, so the projects are
                // read only after the application list refresh has returned. The feed and the
                // organization server are checked last.
                RefreshApplicationsList(applicationManager)()
                RefreshProjects(window)()
                feedjetManager.check()
                // Does nothing when the `app.organizationServer` property is unset or blank.
                enterpriseInviteManager.check()
            }
        },
        onWindowHidden = {},
        themeManager = ThemeManagerImpl(settingsManager),
        applicationManager = applicationManager,
        projectsManager = ProjectsManagerImpl(dataDir, settingsManager, applicationManager, serviceManager),
        accountManager = accountManager,
        updateManager = UpdateManagerImpl(),
        diskUsage = ApplicationDiskUsageImpl(dataDir, settingsManager),
        osIntegrationManager = osIntegrationManager,
        snackbarManager = SnackbarManagerImpl(statisticsManager),
        settingsManager = settingsManager,
        storageManager = StorageManagerImpl(dataDir),
        feedjetManager = feedjetManager,
        endUserAgreementManager = EndUserAgreementManagerImpl(dataDir),
        resourceLoader = ExternalResourceLoaderImpl(),
        statisticsManager = statisticsManager,
        enterpriseConfigManager = enterpriseConfigManager,
        enterpriseInviteManager = enterpriseInviteManager,
        serviceManager = serviceManager,
        onboardingManager = OnboardingManagerImpl(dataDir)
    )
    // The window is returned unshown; the caller chooses the first screen.
    return window
}

/** The program's log, in the data folder. */
private const val LOG_FILE = "app.log"

/** There is no tray icon here: the window opens at start, and the program ends when it is closed for good. */
fun main() {
    // The same folder holds the log and every manager's files.
    val dataDir = dataDir()
    // the log goes to the console and to a file of the data folder
    dataDir.mkdirs()
    // The log writers are set before any manager is built, so what the managers log at
    // construction already reaches both the console and the file.
    Configuration.set("writer1", "console")
    Configuration.set("writer2", "file")
    // This is the same file that createWindow's default OS integration manager is given.
    Configuration.set("writer2.file", File(dataDir, LOG_FILE).path)
    // The window opens on the main screen.
    createWindow(dataDir).show(Screen.Main)
}
