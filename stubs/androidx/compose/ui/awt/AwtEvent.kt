// Stand-in: the AWT event under a Compose event, which older Compose versions named awtEvent; Compose 1.5
// gives it as awtEventOrNull.
package androidx.compose.ui.awt

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.pointer.PointerEvent

val KeyEvent.awtEvent: java.awt.event.KeyEvent
    get() = awtEventOrNull!!

val PointerEvent.awtEvent: java.awt.event.MouseEvent
    get() = awtEventOrNull!!
