package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.awt.awtEvent
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

// Typing a letter or digit without Meta/Ctrl while the search field is unfocused starts a search with that character.
internal class SearchKeyHandler(
    private val logSearchAttempt: () -> Unit,
    private val onValueChange: (TextFieldValue) -> Unit,
    private val activate: (Boolean, UIGenerator) -> Unit,
    private val isFocused: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val awtEvent: java.awt.event.KeyEvent = event.awtEvent
        val shortcutModifier: Int = if (awtEvent.isMetaDown || awtEvent.isControlDown) {
            1
        } else {
            0
        }

        if (isFocused.value || shortcutModifier != 0 || !awtEvent.getKeyChar().isLetterOrDigit()) {
            return false
        }
        logSearchAttempt()
        onValueChange(
            TextFieldValue(
                text = awtEvent.getKeyChar().toString(),
                selection = TextRange(1),
            ),
        )
        activate(true, UIGenerator.USER_INPUT)
        return true
    }
}
