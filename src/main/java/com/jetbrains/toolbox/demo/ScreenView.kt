/*
 * Chooses the composable for each navigation screen. Screens about one tool look the tool up in
 * the tools model and show nothing when no tool matches. Screens that no branch names fall to the
 * final branch, which also shows nothing.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.WhatsNew
import compose.views.EndUserAgreement
import compose.views.KitchenSink
import compose.views.ServiceOverview
import compose.views.LicenseAgreement
import compose.views.Onboarding
import compose.views.ProposeEnterpriseConfig
import compose.views.ProposeInstall
import compose.views.WhatsNewInCurrentApp
import compose.views.WhatsNewInLatestApp
import compose.views.LeftoverIDEDirectories
import compose.views.settings.Settings
import compose.views.tools.available.Overview
import compose.views.tools.installed.OtherVersions
import compose.views.tools.installed.Settings as InstalledToolSettings
import compose.views.tools.available.WhatsNew as WhatsNewInAvailableTool
import compose.views.tools.installed.WhatsNew as WhatsNewInInstalledTool
import navigation.Screen
import views.Main
import views.ThirdParty

/** Shows the view of [screen]; a screen whose view is not built yet shows nothing. */
@Composable
internal fun ScreenView(screen: Screen, toolsModel: ModelJson, updateStatus: UpdateInfo) {
    // Branches without `is` match singleton screens. The `is` branches read the screen's own data,
    // such as ids, feed items or suggestions.
    when (screen) {
        // The main view and the settings view are the two views that receive the update status.
        Screen.Main -> Main(updateStatus)
        Screen.KitchenSink -> KitchenSink()
        is Screen.ServiceOverview -> ServiceOverview(screen.serviceId)
        Screen.Onboarding -> Onboarding()
        Screen.EndUserAgreement -> EndUserAgreement()
        is Screen.LicenseAgreement -> LicenseAgreement(screen.toolAndItem)
        is Screen.ProposeInstall -> ProposeInstall(screen.feedItem)
        is Screen.ProposeEnterpriseConfig -> ProposeEnterpriseConfig(screen.suggestion)
        is Screen.WhatsNewInApp -> WhatsNewInLatestApp()
        // the page of a version without notes shows none
        is Screen.WhatsNewInCurrentApp -> WhatsNewInCurrentApp(screen.feedItem.whatsNew ?: WhatsNew(""))
        is Screen.Settings -> Settings(screen, updateStatus)
        is Screen.LeftoverIDEDirectories -> LeftoverIDEDirectories()
        Screen.ThirdParty -> ThirdParty()
        is Screen.InstalledToolSettings -> (if (screen.isCorporate) toolsModel.auto else toolsModel.local).firstOrNull {
            it.feedItem.applicationType == screen.idAndChannel.applicationId && it.channelId == screen.idAndChannel.channelId
        }?.let { InstalledToolSettings(it) }
        is Screen.ToolVersions -> toolsModel.remote.firstOrNull { it.feedItem.applicationType == screen.applicationType }?.let { OtherVersions(it) }
        is Screen.AvailableTool -> toolsModel.remote.firstOrNull { it.feedItem.applicationType == screen.applicationType }?.let { Overview(it) }
        is Screen.WhatsNewInInstalledTool ->
            WhatsNewInInstalledTool(screen.toolVersion, screen.idAndChannel, screen.isInstalledBefore, screen.isCorporate)
        is Screen.WhatsNewInAvailableTool -> WhatsNewInAvailableTool(screen.toolVersion, screen.applicationId)
        else -> {}
    }
}
