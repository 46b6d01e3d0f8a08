/*
 * Pointer-input step that waits for the first press, then calls register on the drag handler.
 */
package components.layout

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputScope

class WindowDraggableAreaPointerInput(private val handler: DragHandler) {
  suspend operator fun invoke(scope: PointerInputScope) {

    scope.awaitPointerEventScope {
      // Suspends until a pointer goes down, so register runs once per invoke call and only after
      // that press.
      awaitFirstDown()

      handler.register()
    }
  }
}
