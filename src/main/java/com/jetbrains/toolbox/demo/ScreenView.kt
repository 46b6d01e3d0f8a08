package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import compose.views.KitchenSink
import compose.views.LeftoverIDEDirectories
import compose.views.settings.Settings
import navigation.Screen
import views.Main
import views.ThirdParty

/** Shows the view of [screen]; a screen whose view is not built yet shows nothing. */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun ScreenView(screen: Screen, projects: ModelJson, updateStatus: UpdateInfo) {
    when (screen) {
        Screen.Main -> Main(updateStatus)
        Screen.KitchenSink -> KitchenSink()
        is Screen.Settings -> Settings(screen, updateStatus)
        is Screen.LeftoverIDEDirectories -> LeftoverIDEDirectories()
        Screen.ThirdParty -> ThirdParty()
        else -> {}
    }
}
