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
    private var started = ""
    private var startedAt = 0L

    /**
     * The change [next] that the focused field makes of the value it [shown]: a field that doesn't show yet what was
     * typed before it took the focus makes it of an older value, so what was typed is put in front.
     */
    fun typedAhead(shown: TextFieldValue, next: TextFieldValue): TextFieldValue {
        if (shown.text.startsWith(started) || System.currentTimeMillis() - startedAt >= FOCUS_DELAY_MILLIS) return next
        val text = started + next.text.removePrefix(shown.text)
        return TextFieldValue(text, TextRange(text.length))
    }

    override fun invoke(event: KeyEvent): Boolean {
        val awtEvent: java.awt.event.KeyEvent = event.awtEvent
        val shortcutModifier = awtEvent.isMetaDown || awtEvent.isControlDown

        if (isFocused.value || shortcutModifier || !awtEvent.getKeyChar().isLetterOrDigit()) {
            return false
        }
        logSearchAttempt()
        // keys typed before the field has taken the focus add to the search that the first one started
        val now = System.currentTimeMillis()
        started = (if (now - startedAt < FOCUS_DELAY_MILLIS) started else "") + awtEvent.getKeyChar()
        startedAt = now
        onValueChange(
            TextFieldValue(
                text = started,
                selection = TextRange(started.length),
            ),
        )
        activate(true, UIGenerator.USER_INPUT)
        return true
    }
}

/** How long the search field may take to get the focus after the first key. */
private const val FOCUS_DELAY_MILLIS = 1000L
