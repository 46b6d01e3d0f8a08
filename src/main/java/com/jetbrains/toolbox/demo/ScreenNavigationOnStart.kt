package com.jetbrains.toolbox.demo

import navigation.Screen

/**
 * Navigates to [startScreen] unless it is the main screen or [ToolboxWindow.navigator] already shows it.
 */
internal class ScreenNavigationOnStart(private val startScreen: Screen, private val window: ToolboxWindow) {

    suspend fun navigateToStart() {
        if (startScreen != Screen.Main && window.navigator.current.value != startScreen) {
            window.navigator.navigate(startScreen)
        }
    }
}
