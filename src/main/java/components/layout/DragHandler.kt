/*
 * Moves an AWT window with the mouse. register records where the window and the pointer start,
 * then attaches a motion listener and a release listener. Each drag event moves the window by the
 * pointer's distance from its start, and the release removes both listeners, so every drag needs a
 * new register call.
 */
package components.layout

import java.awt.MouseInfo
import java.awt.Point
import java.awt.Window
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.MouseMotionAdapter

/** Moves [window] with the mouse from a press (see [register]) until the button is released. */
class DragHandler(private val window: Window) {
    /**
     * Both start points are replaced on each register and read by every drag event until the
     * release.
     */
    private var windowStart = Point()
    private var pointerStart = Point()

    private val dragListener = object : MouseMotionAdapter() {
        override fun mouseDragged(event: MouseEvent) {
            // A drag event is ignored when no pointer location is available.
            val pointer = MouseInfo.getPointerInfo()?.location ?: return
            // Screen coordinates are used, not the event's, which are relative to the moving
            // window. A window at (100,50) with the pointer going from (300,200) to (320,190)
            // moves to (120,40).
            window.setLocation(windowStart.x + pointer.x - pointerStart.x, windowStart.y + pointer.y - pointerStart.y)
        }
    }

    private val releaseListener = object : MouseAdapter() {
        override fun mouseReleased(event: MouseEvent) {
            window.removeMouseMotionListener(dragListener)
            // this is the release listener itself, so after one release no listener of this
            // handler is left on the window.
            window.removeMouseListener(this)
        }
    }

    /** Starts a drag at the current mouse position. */
    fun register() {
        windowStart = window.location
        // With no pointer location this returns before adding listeners, so no drag starts, though
        // windowStart has already been updated.
        pointerStart = MouseInfo.getPointerInfo()?.location ?: return
        window.addMouseListener(releaseListener)
        window.addMouseMotionListener(dragListener)
    }
}
