// Stand-in: the cursor set that older Compose versions named PointerIconDefaults; Compose 1.5 has the same
// cursors as PointerIcon.Default/Crosshair/Text/Hand.
package androidx.compose.ui.input.pointer

object PointerIconDefaults {
    val Default: PointerIcon = PointerIcon.Default
    val Crosshair: PointerIcon = PointerIcon.Crosshair
    val Text: PointerIcon = PointerIcon.Text
    val Hand: PointerIcon = PointerIcon.Hand
}
