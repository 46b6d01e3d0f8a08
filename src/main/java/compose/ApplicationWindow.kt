/*
 * Declares what the UI gets from its window: the AWT frame (nullable), default key handlers per
 * key event type, a way to run an action while keeping the window from losing focus, and shortcut
 * registration. addShortcut returns the Shortcut that must later be passed to removeShortcut.
 */
package compose

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import compose.navigation.Hotkey
import java.awt.Frame

/** The window that the content is shown in, with the shortcuts registered on it. */
interface ApplicationWindow {
    val window: Frame?
    val handle: Long
    /**
     * The map is mutable, so callers can put or replace the default handler for a key event type.
     */
    val defaultKeyAction: MutableMap<KeyEventType, (KeyEvent) -> Boolean>
    fun preventWindowFocusLoss(action: () -> Unit)
    /**
     * onPreviewEvent is true by default, so a shortcut acts before the focused element unless the
     * caller asks otherwise.
     */
    fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean = true, action: () -> Unit): Shortcut
    fun removeShortcut(shortcut: Shortcut)
}

/** A [hotkey] registered on a window; [isOnPreviewEvent] tells whether it acts before the focused element. */
class Shortcut(val hotkey: Hotkey, val isOnPreviewEvent: Boolean, val action: () -> Unit)
