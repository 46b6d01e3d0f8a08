// Stand-in: the calls into macOS and Windows of those builds; this Linux build never makes them.
package com.jetbrains.toolbox.interop

import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef

/** Told by the desktop when its dark mode changes. */
fun interface ThemeCallback {
    /**
     * The argument is true when the desktop is dark. As a fun interface, it accepts a lambda.
     */
    fun invoke(isSystemDark: Boolean)
}

/** Calls into macOS; this build runs on Linux, where nothing calls it. */
object NativeInteropMacOs {
    fun allowActivation() {}
}

/** Calls into Windows; this build runs on Linux, where nothing calls it. */
object NativeInteropWin32 {
    @Suppress("UNUSED_PARAMETER")
    fun showNotification(trayIconPtr: Pointer?, title: WString, text: WString) {}

    /**
     * Always returns null, so no folder is chosen.
     */
    @Suppress("UNUSED_PARAMETER")
    fun selectFolder(owner: WinDef.HWND, initial: WString): Any? = null
}
