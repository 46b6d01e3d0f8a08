/*
 * Shows annotated troubleshooting text whose annotated ranges act as links, wrapped in a
 * copy-to-clipboard container. The link color, pointer icon, copy-enabled flag and last text
 * layout are MutableState objects owned by the caller, so this code and other composables can read
 * and write the same state. onTextLayout stores the layout first. The hover and tap handlers then
 * use that stored layout to turn pointer positions into character offsets. Hovering a link
 * switches to the hover color and a hand cursor and disables copying, leaving the text restores
 * the defaults, and tapping a link opens its annotation item.
 */
package compose.views.settings.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider

import components.CopyToClipboard

import compose.jewel.cursor

@OptIn(ExperimentalComposeUiApi::class)
class TroubleshootingCardRowContent(

    private val copyButtonEnabledState: MutableState<Boolean>,
    private val troubleshootText: AnnotatedString,
    private val layoutResult: MutableState<TextLayoutResult?>,
    private val color: MutableState<Color>,
    private val linkHoverColor: Color,
    private val cursor: MutableState<PointerIcon>,
    private val linkColor: Color,
    private val jba: JetBrainsAccountProvider
) {
    /**
     * Emits the troubleshooting text:
     *
     * 1. Wraps it in [CopyToClipboard], enabled by [copyButtonEnabledState].
     * 2. Applies [Modifier.cursor] with the current cursor state.
     * 3. Shows [troubleshootText] with `Text()`.
     * 3.1 Tracks pointer moves and exits to update link color, cursor and copy state.
     * 3.2 Handles taps on the text.
     * 3.3 Stores the text layout in [layoutResult].
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        CopyToClipboard(copyButtonEnabledState.value) {

            // This reads cursor.value during composition, so a cursor change causes recomposition
            // and builds a fresh modifier.
            val  cursorModifier = Modifier.cursor(cursor.value)

            // The keys are the state holders themselves, so the lambda is rebuilt only when
            // different state objects or colors are passed in, not when their values change.
            val onMove: (Offset) -> Boolean = remember(
                layoutResult, troubleshootText, color,
                linkHoverColor, cursor, copyButtonEnabledState,
                linkColor
            ) {
                { position ->

                    val layout = layoutResult.value

                    // There is no layout before the first layout pass, so moves are ignored until
                    // onTextLayout has run.
                    if ( layout !== null ) {
                        val offset = layout.getOffsetForPosition(position)

                        // For example, if a link annotation spans offsets 10 to 20 and the pointer
                        // maps to offset 12, the list is not empty and the hover branch runs.
                        troubleshootText
                            .getStringAnnotations(offset, offset)
                            .let { troubleshootLinks ->

                                if (troubleshootLinks.isNotEmpty()) {
                                    color.value = linkHoverColor
                                    cursor.value = PointerIcon.Hand
                                    // Disallow copying hovered text
                                    copyButtonEnabledState.value = false
                                } else {
                                    color.value = linkColor
                                    cursor.value = PointerIcon.Default
                                    // Return to the default hover action
                                    // specified for the `CopyToClipboard` when the
                                    // cursor does not hover inside
                                    // a troubleshooting link
                                    copyButtonEnabledState.value = true
                                }
                            }
                    }

                    // Returning false leaves the move unconsumed, so other pointer handlers still
                    // receive it.
                    false
                }
            }

            val onExit: () -> Boolean = remember(cursor, color, linkColor, copyButtonEnabledState) {

                {
                    // Leaving resets all three states because no later move inside the text will
                    // clear the hover state.
                    cursor.value = PointerIcon.Default
                    color.value = linkColor
                    copyButtonEnabledState.value = true
                    false
                }

            }

            val onTextLayout: (TextLayoutResult) -> Unit = remember(layoutResult) {
                { result ->

                    layoutResult.value = result

                }
            }

            Text(text = troubleshootText, modifier = cursorModifier
                .pointerMoveFilter(onMove = onMove, onExit = onExit)
                .pointerInput(troubleshootText.text) {
                    // The layout is read when the tap happens, so it reflects the latest pass. A
                    // tap outside any annotation does nothing, and only the first matching
                    // annotation's item is opened.
                    detectTapGestures(onTap = { offset ->
                        layoutResult.value?.let { layout ->
                            val clickOffset = layout.getOffsetForPosition(offset)
                            troubleshootText.getStringAnnotations(
                                clickOffset, clickOffset
                            ).firstOrNull()?.let { annotation ->
                                jba.openUrl(annotation.item)
                            }
                        }
                    })
                }, onTextLayout = onTextLayout)
        }
    }
}
