/*
 * Checks the delay of Input: with LocalOnInputEventDelay set, the text reaches the callback only
 * once typing has paused that long; without it, every keystroke does.
 */
package jewel

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class InputTest {
    @Test
    fun `with an input delay the text is handed on once typing has paused`() = runComposeUiTest {
        val handedOn = mutableListOf<String>()
        // Off, so time moves only as the test advances it.
        mainClock.autoAdvance = false
        setContent {
            CompositionLocalProvider(LocalOnInputEventDelay provides 400L) {
                Input("", { handedOn += it })
            }
        }
        val input = onNode(hasSetTextAction())

        input.performTextInput("a")
        mainClock.advanceTimeBy(200)
        input.performTextInput("b")
        mainClock.advanceTimeBy(200)
        // 400 ms have passed in all, but only 200 since "b", so nothing is handed on yet.
        assertEquals(emptyList<String>(), handedOn)

        // 300 more makes 500 ms since "b", past the 400 ms delay, and one call carries both keys.
        mainClock.advanceTimeBy(300)
        assertEquals(listOf("ab"), handedOn)
    }

    @Test
    fun `without a delay every keystroke is handed on`() = runComposeUiTest {
        val handedOn = mutableListOf<String>()
        setContent { Input("", { handedOn += it }) }

        onNode(hasSetTextAction()).performTextInput("a")

        assertEquals(listOf("a"), handedOn)
    }
}
