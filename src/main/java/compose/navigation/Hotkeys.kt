/*
 * Declares the program's keyboard shortcuts as top-level Hotkey values. Each one pairs one or more
 * modifier key codes with a key code from java.awt.event.KeyEvent. Most of them use the primary
 * modifier, so they follow the platform's convention. Some keys serve several shortcuts with
 * different modifiers: U alone with primary, with primary plus Shift, and with primary plus Alt.
 */
package compose.navigation

import com.jetbrains.toolbox.OS
import java.awt.event.KeyEvent

/** The modifier of the program's own shortcuts: Command on macOS, Control elsewhere. */
private val primary = if (OS.isMac) KeyEvent.VK_META else KeyEvent.VK_CONTROL

/**
 * Escape takes an empty modifier list, and a nested Hotkey for Alt plus Left is passed along with
 * it.
 */
val navigateBack = Hotkey(emptyList(), KeyEvent.VK_ESCAPE, listOf(Hotkey(KeyEvent.VK_ALT, KeyEvent.VK_LEFT)))
val navigateToSettings = Hotkey(primary, KeyEvent.VK_COMMA)
val navigateToKitchenSink = Hotkey(listOf(primary, KeyEvent.VK_SHIFT), KeyEvent.VK_K)
val checkForUpdates = Hotkey(primary, KeyEvent.VK_R)
val quitApp = Hotkey(primary, KeyEvent.VK_Q)
val search = Hotkey(primary, KeyEvent.VK_F)
val updateAll = Hotkey(listOf(primary, KeyEvent.VK_SHIFT), KeyEvent.VK_U)
val updateSelectedTool = Hotkey(primary, KeyEvent.VK_U)
val updateToolbox = Hotkey(listOf(primary, KeyEvent.VK_ALT), KeyEvent.VK_U)
val hideAvailableTools = Hotkey(primary, KeyEvent.VK_H)
val dragUp = Hotkey(primary, KeyEvent.VK_UP)
val dragDown = Hotkey(primary, KeyEvent.VK_DOWN)
/**
 * This is the only shortcut here with a bare key and no modifier.
 */
val projectHide = Hotkey(KeyEvent.VK_DELETE)
val projectAddToFavorites = Hotkey(primary, KeyEvent.VK_D)
val switchToTools = Hotkey(primary, KeyEvent.VK_1)
val switchToProjects = Hotkey(primary, KeyEvent.VK_2)
val switchToServices = Hotkey(primary, KeyEvent.VK_3)
