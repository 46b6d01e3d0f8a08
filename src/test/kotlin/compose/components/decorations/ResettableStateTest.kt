/*
 * Checks that rememberResettableState goes back to its initial value only once the given delay has
 * passed, using a manually driven test clock.
 */
package compose.components.decorations

import androidx.compose.runtime.MutableState
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class ResettableStateTest {
    @Test
    fun `a value set falls back to the initial one after the given time, not before`() = runComposeUiTest {
        lateinit var state: MutableState<String>
        // Manual clock, so the reset timer moves only by the explicit advances below.
        mainClock.autoAdvance = false
        setContent { state = rememberResettableState("idle", 3000L) }
        mainClock.advanceTimeByFrame()

        // The value is set on the UI thread, which starts the three-second timer.
        runOnUiThread { state.value = "copied" }
        mainClock.advanceTimeBy(2500)
        // After 2500 ms, less than 3000, the set value holds; after another 1000 ms the total of
        // 3500 passes the delay and "idle" is back.
        assertEquals("copied", state.value)

        mainClock.advanceTimeBy(1000)
        assertEquals("idle", state.value)
    }
}
