/*
 * Toggles whether a projects list is expanded, saves the new value in stored settings and scrolls
 * to the list's header once it opens. Invoking the object flips the shared expanded state at once.
 * It then launches a coroutine on the given scope that writes the value into the settings'
 * displayProjectLists map and, only when the list is now expanded, waits and animates the scroll.
 * A companion builds the map key from length-prefixed segments that it XORs, and file-level
 * helpers read and write the Compose state holders.
 */
package compose.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.manager.StorageManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ProjectsListExpandToggle(
    private val scope: CoroutineScope,
    private val listExpandedState: MutableState<Boolean>,
    private val storageManager: StorageManager,
    private val lazyListState: LazyListState,
    private val headerIndex: Int,
    private val storage: State<Storage>
) {

    operator fun invoke() {
        // Flipping before the launch lets the UI react at once, and the coroutine below reads the
        // value that is already flipped.
        setListExpanded(listExpandedState, !isListExpanded(listExpandedState))
        scope.launch {
            // Starts from a mutable copy of the map in the current settings snapshot, so only this
            // list's entry is replaced.
            val displayProjectLists = storageValue(storage).displayProjectLists.toMutableMap()
                .apply {
                    set(decodedStrings[1], isListExpanded(listExpandedState))
                }
            // update applies copy to the flow's current value and replaces only
            // displayProjectLists.
            storageManager.storage.update {
                it.copy(
                    displayProjectLists = displayProjectLists
                )
            }
            if (isListExpanded(listExpandedState)) {
                // Waits 250 ms before scrolling to headerIndex, while collapsing skips both the
                // pause and the scroll.
                delay(250)
                lazyListState.animateScrollToItem(headerIndex)
            }
        }
    }

    companion object {

        // Strings are stored XOR-encoded as length-prefixed segments.
        private val decodedStrings: Array<String> = {
            val encoded = ""
            val strings = Array<String?>(2) { "" }
            var count = 0
            var position = 0
            var length = 47
            while (encoded.length > 0) {
                // Each pass turns one segment of length characters into a string. The character
                // after a segment gives the next length as its code, so with a first length of 47
                // the next length is read at position 47 and the next segment starts at 48.
                strings[count++] = decode(70, prepare(encoded.substring(position, position + length)))
                position += length
                if (position >= encoded.length) break
                length = encoded[position].code
                position++
            }
            @Suppress("UNCHECKED_CAST")
            val result = strings as Array<String>
            result
        }()

        private fun prepare(segment: String): CharArray {
            val chars = segment.toCharArray()
            if (chars.size < 2) {
                // Segments of one character get an extra XOR with 0x43 before the common step in
                // decode.
                chars[0] = (chars[0].code xor 0x43).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every 7 indices, so index 8 reuses the mask of index 1. Each
                // character is XORed with key xor mask, and intern returns the shared canonical
                // instance of the result.
                val mask = when (index % 7) {
                    0 -> 118
                    1 -> 27
                    2 -> 46
                    3 -> 114
                    4 -> 82
                    5 -> 65
                    else -> 67
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}

// The delegates' reads and write.
private fun storageValue(storage: State<Storage>): Storage = storage.value

/**
 * The write helper below and these reads act directly on value, so callers see changes at once.
 */
private fun isListExpanded(listExpanded: MutableState<Boolean>): Boolean = listExpanded.value

private fun setListExpanded(listExpanded: MutableState<Boolean>, expanded: Boolean) {
    listExpanded.value = expanded
}
