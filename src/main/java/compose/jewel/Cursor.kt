package compose.jewel

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon

/** Shows the mouse pointer as [icon] over this element. */
fun Modifier.cursor(icon: PointerIcon): Modifier = pointerHoverIcon(icon)
