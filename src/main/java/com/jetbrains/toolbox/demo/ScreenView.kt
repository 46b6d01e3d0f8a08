package com.jetbrains.toolbox.demo

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import compose.views.KitchenSink
import compose.views.ServiceOverview
import navigation.Screen
import views.Main

/** Shows the view of [screen]; a screen whose view is not built yet shows nothing. */
@Suppress("UNUSED_PARAMETER")
@Composable
internal fun ScreenView(screen: Screen, projects: ModelJson, updateStatus: UpdateInfo) {
    when (screen) {
        Screen.Main -> Main(updateStatus)
        Screen.KitchenSink -> KitchenSink()
        is Screen.ServiceOverview -> ServiceOverview(screen.serviceId)
        else -> {}
    }
}
