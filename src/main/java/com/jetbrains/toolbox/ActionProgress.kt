/*
 * Tracks one running action on a tool for the UI: a fraction done, and a title and cancel state,
 * each exposed as a read-only view of a private mutable flow. The runner sets job and input before
 * the work can block. Then report turns byte counts into the fraction, notCancelable retitles the
 * action and stops it being cancelled, and cancel marks the state, cancels the job and closes the
 * input.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** What an action on a tool shows while it runs. */
data class ProgressState(
    val title: String,
    val isCancelable: Boolean = true,
    val isCanceled: Boolean = false,
    val type: ActionProgress.ProgressType = ActionProgress.ProgressType.VISIBLE,
)

/** The progress of an action on a tool: [value] from 0 to 1, and its [state]; [cancel] stops its [job]. */
class ActionProgress(title: String) {
    enum class ProgressType { VISIBLE, HIDDEN }

    private val mutableValue = MutableStateFlow(0f)
    private val mutableState = MutableStateFlow(ProgressState(title))
    val value: StateFlow<Float> = mutableValue
    val state: StateFlow<ProgressState> = mutableState
    internal var job: Job? = null

    /** What the action reads from, closed on [cancel] so that a read that waits ends. */
    internal var input: java.io.Closeable? = null

    internal fun report(done: Long, total: Long) {
        // A total of zero or less leaves the value as it was; otherwise the value is clamped, so 3
        // done of 2 gives 1, not 1.5.
        if (total > 0) mutableValue.value = (done.toFloat() / total).coerceIn(0f, 1f)
    }

    internal fun notCancelable(title: String) = mutableState.update { it.copy(title = title, isCancelable = false) }

    fun cancel() {
        mutableState.update { it.copy(isCanceled = true, isCancelable = false) }
        // The job is cancelled before the input is closed, so the read that the closing ends finds
        // its coroutine already cancelled.
        job?.cancel()
        input?.close()
    }
}

/** Whether [value] holds the words of [filter], in any case; an empty filter matches everything. */
fun valueMatches(value: String, filter: String): Boolean =
    filter.isBlank() || filter.trim().split(Regex("\\s+")).all { value.contains(it, ignoreCase = true) }
