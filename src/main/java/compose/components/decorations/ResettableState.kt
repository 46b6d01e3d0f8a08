/*
 * Two mutable states that revert to their initial value after a delay. One uses a snapshotFlow
 * inside a composition effect; the other launches a coroutine from its own setter in a scope the
 * caller supplies. In both, a new value restarts the countdown, and setting the initial value
 * stops it.
 */
package compose.components.decorations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/** A state that falls back to [initial] [resetAfterMillis] after it was last set to another value. */
@Composable
fun <T> rememberResettableState(initial: T, resetAfterMillis: Long = 3000L): MutableState<T> {
    val state = remember { mutableStateOf(initial) }
    // Keyed on the state, the initial value and the delay, so changing any of them restarts the
    // watcher.
    LaunchedEffect(state, initial, resetAfterMillis) {
        // collectLatest cancels the pending delay when the value changes again, so the delay
        // counts from the last change: with 3000 ms, sets at 0 s and 2 s reset at 5 s.
        snapshotFlow { state.value }.collectLatest { value ->
            if (value != initial) {
                delay(resetAfterMillis)
                state.value = initial
            }
        }
    }
    return state
}

/**
 * A state remembered under [key] that falls back to [initial] [durationMillis] after it was last set to
 * another value; the reset runs in [scope].
 */
@Composable
fun <T> rememberResettableState(key: Any, initial: T, durationMillis: Long, scope: CoroutineScope): MutableState<T> =
    remember(key) { ResettableState(initial, durationMillis, scope) }

/**
 * Holds a plain state inside and adds a reset job that is started or cancelled by its own setter,
 * so no composition effect is needed.
 */
private class ResettableState<T>(
    private val initial: T,
    private val durationMillis: Long,
    private val scope: CoroutineScope,
) : MutableState<T> {
    private val state = mutableStateOf(initial)
    private var resetJob: Job? = null

    override var value: T
        get() = state.value
        set(value) {
            state.value = value
            // Cancels any pending reset so only the latest set counts; a set back to initial
            // leaves no job running.
            resetJob?.cancel()
            if (value != initial) {
                resetJob = scope.launch {
                    delay(durationMillis)
                    state.value = initial
                }
            }
        }

    override fun component1(): T = value

    /**
     * The setter lambda goes through value, so destructured setters also schedule the reset.
     */
    override fun component2(): (T) -> Unit = { value = it }
}
