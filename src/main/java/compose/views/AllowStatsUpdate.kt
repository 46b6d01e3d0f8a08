/*
 * Copies each new checkbox value into the state that the accept step later reads.
 */
package compose.views

import androidx.compose.runtime.MutableState

/** Keeps the statistics choice of the agreement step until the agreement is accepted. */
internal class AllowStatsUpdate(private val allowStatsState: MutableState<Boolean>) : (Boolean) -> Unit {

    override fun invoke(allow: Boolean) {
        allowStatsState.value = allow
    }

}
