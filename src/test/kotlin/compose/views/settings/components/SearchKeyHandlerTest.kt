/*
 * Checks that SearchKeyHandler keeps characters typed while the search field is closed. Each
 * KEY_TYPED event fed to the handler extends the value passed to its second callback. typedAhead
 * applies the field's first change on top of that text until the field shows it, and after that it
 * passes the field's own change through.
 */
package compose.views.settings.components

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import java.awt.Canvas
import org.junit.Assert.assertEquals
import org.junit.Test

/** Typing on the main screen while the search field is closed. */
class SearchKeyHandlerTest {
    private var value = TextFieldValue()
    /**
     * The other callbacks do nothing, so value, which the second callback sets, is all the test
     * observes.
     */
    private val handler = SearchKeyHandler({}, { value = it }, { _, _ -> }, mutableStateOf(false))

    /**
     * Wraps char in an AWT KEY_TYPED event with no key code, the form in which a typed character
     * reaches the handler.
     */
    private fun type(char: Char) = handler(
        KeyEvent(java.awt.event.KeyEvent(Canvas(), java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, char))
    )

    @Test
    fun `keys typed before the field has the focus, or before it shows them, all stay`() {
        type('a')
        type('b')
        assertEquals("ab", value.text)

        // the field took the focus before it showed "ab": it makes its change of the empty value it still shows
        value = handler.typedAhead(TextFieldValue(), TextFieldValue("c", TextRange(1)))
        assertEquals("abc", value.text)

        // once it shows them, its changes are its own
        assertEquals("abd", handler.typedAhead(TextFieldValue("ab"), TextFieldValue("abd")).text)
    }
}
