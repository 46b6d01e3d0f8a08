// Stand-in: the window set-up of the macOS and Windows builds; Linux needs none.
package com.jetbrains.toolbox.platform

import java.awt.Window

/** Adjusts the window to the platform; Linux needs nothing. */
@Suppress("UNUSED_PARAMETER")
fun setupWindowPlatformSpecific(window: Window, windowMode: Boolean) {}
