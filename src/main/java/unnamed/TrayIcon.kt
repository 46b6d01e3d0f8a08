// Stand-in: the native tray icon of the Windows build; there is no tray here.
package unnamed

import com.sun.jna.Pointer

/** The tray icon of the Windows build, known by its native handle; there is no tray here. */
class TrayIcon(val trayIconPtr: Pointer?)
