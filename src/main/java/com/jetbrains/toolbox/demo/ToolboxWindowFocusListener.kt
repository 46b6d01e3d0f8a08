package com.jetbrains.toolbox.demo

import androidx.compose.ui.awt.ComposeWindow
import java.awt.event.WindowEvent
import java.awt.event.WindowFocusListener

/**
 * Listener that gets called when the Toolbox window loses and gains focus.
 */
class ToolboxWindowFocusListener(
    private val windowMode: Boolean,
    private val onWindowShown: (ComposeWindow) -> Unit,
    private val onWindowHidden: (ComposeWindow) -> Unit
) : WindowFocusListener {

    /**
     * Allow toggling the enabled state of this listener
     */
    var enabled = true

    override fun windowGainedFocus(e: WindowEvent) {
        if (windowMode) {
            onWindowShown(e.window as ComposeWindow)
        }
    }

    override fun windowLostFocus(e: WindowEvent) {
        if (!windowMode && enabled) {
            onWindowHidden(e.window as ComposeWindow)
        }
    }
}
