/*
 * Keeps one boolean MutableState per project entry, stored by entry.key and built through
 * rememberResettableState with entry.openingKey, initial false and openingStateDuration. A list of
 * entries can be registered in one composition pass, after which getOrPut returns the stored state
 * for a key rather than its freshly remembered one.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

import compose.components.decorations.rememberResettableState

import kotlinx.coroutines.CoroutineScope

class ResettableStatesHolder(
    private val coroutineScope: CoroutineScope,
    private val openingStateDuration: Long
) {
    private val resettableStates = mutableMapOf<String, MutableState<Boolean>>()

    // Create or get resettable state for given [entry].
    @Composable
    fun getOrPut(
        entry: ApplicationManagerModelProjectEntry,
        scope: CoroutineScope
    ): MutableState<Boolean> {
        val key = entry.key
        val state = rememberResettableState(entry.openingKey, false, openingStateDuration, scope)
        // A state already stored under key wins; the one remembered above is kept only when key is
        // new.
        return resettableStates.getOrPut(key) {
            state
        }
    }

    @Composable
    fun rememberResettableListState(list: List<ApplicationManagerModelProjectEntry>) {
        val states = list.associate {
            val key = it.key
            // Wrapping in key(key) binds each remembered state to its entry's key, so reordering
            // the list keeps states with their entries.
            val resettableState = key(key) { rememberResettableState(
                it.openingKey,
                false,
                openingStateDuration,
                coroutineScope
            ) }
            key to resettableState
        }
        // putAll runs again only when states differs from the last map, and overwrites states
        // already held under the same keys.
        remember(states) {
            resettableStates.putAll(states)
        }
    }
}
