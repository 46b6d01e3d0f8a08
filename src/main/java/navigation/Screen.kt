/*
 * Lists every screen the window can show as a sealed hierarchy, each with an id and a flag for
 * whether plain navigation may leave it. Screens without data are singletons. Screens with data
 * are classes built per visit, and some of them put that data into their id through string
 * templates. getTitle turns a screen into the caption of a link back to it.
 */
package navigation

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import compose.components.form.FormFields
import compose.views.settings.SettingsTabs

/**
 * A screen of the window. The navigator keeps a stack of them; a screen whose [allowNavigation] is false
 * can only be left by force.
 */
sealed class Screen(val id: String, val allowNavigation: Boolean = true) {
    /**
     * A singleton: every reference to Main is the same instance, unlike the classes below.
     */
    object Main : Screen("main")
    /**
     * Onboarding, EndUserAgreement and LicenseAgreement are the screens that block plain
     * navigation.
     */
    object Onboarding : Screen("onboarding", allowNavigation = false)
    object EndUserAgreement : Screen("endUserAgreement", allowNavigation = false)
    object KitchenSink : Screen("kitchenSink")
    object ThirdParty : Screen("thirdParty")

    /**
     * selectedTab and highlightedField are var, so one instance can be changed in place to switch
     * tab or highlighted field. isMainMenu is fixed.
     */
    class Settings(
        var selectedTab: SettingsTabs = SettingsTabs.Settings,
        var highlightedField: FormFields = FormFields.None,
        val isMainMenu: Boolean = false,
    ) : Screen("settings")

    /**
     * A class with no data: each visit makes a new instance, but all of them share one id.
     */
    class LeftoverIDEDirectories : Screen("leftoverIDEDirectories")
    /**
     * The id embeds toolAndItem through its string form.
     */
    class LicenseAgreement(val toolAndItem: ToolAndItem) : Screen("licenseAgreement/$toolAndItem", allowNavigation = false)
    class ProposeInstall(val feedItem: RemoteFeedItem) : Screen("proposeInstall/$feedItem")
    /**
     * This screen, WhatsNewInApp and WhatsNewInCurrentApp have fixed ids, so their instances
     * cannot be told apart by id.
     */
    class ProposeEnterpriseConfig(val suggestion: ToolboxEnterpriseMachineConfigSuggestion) : Screen("proposeEnterpriseConfig")
    class AvailableTool(val applicationType: String, val title: String) : Screen("availableTool/$applicationType")
    class ToolVersions(val applicationType: String, val toolName: String) : Screen("toolVersions/$applicationType")
    /**
     * isCorporate is not part of the id, so two screens for the same tool and channel share it.
     */
    class InstalledToolSettings(val idAndChannel: ApplicationIdAndChannel, val isCorporate: Boolean) :
        Screen("installedToolSettings/$idAndChannel")

    class WhatsNewInInstalledTool(
        val toolVersion: ApplicationManagerModelRemoteFeedItem,
        val idAndChannel: ApplicationIdAndChannel,
        val isInstalledBefore: Boolean,
        val isCorporate: Boolean,
    ) : Screen("whatsNewInInstalledTool/$idAndChannel")

    /**
     * The id carries only applicationId; toolVersion is not part of it.
     */
    class WhatsNewInAvailableTool(val toolVersion: ApplicationManagerModelRemoteFeedItem, val applicationId: String) :
        Screen("whatsNewInAvailableTool/$applicationId")

    class WhatsNewInApp(val updateInfo: UpdateInfo) : Screen("whatsNewInApp")
    class WhatsNewInCurrentApp(val feedItem: RemoteFeedItem) : Screen("whatsNewInCurrentApp")
    class ServiceOverview(val serviceId: String) : Screen("serviceOverview/$serviceId")
}

/** The title that a link back to this screen shows. */
@Composable
fun Screen.getTitle(): String {
    val i18n = LocalI18n.current
    // InstalledToolSettings gets its title from InstalledToolNameLookup, given the manager's local
    // state and this screen. AvailableTool and ToolVersions show the name they carry. Every other
    // screen, Main included, is titled with the translated "Back".
    return when (this) {
        is Screen.InstalledToolSettings ->
            InstalledToolNameLookup(LocalApplicationManager.current.state.value.local, this)()
        is Screen.AvailableTool -> title
        is Screen.ToolVersions -> toolName
        is Screen.Settings -> i18n.tr("Settings")
        else -> i18n.tr("Back")
    }
}
