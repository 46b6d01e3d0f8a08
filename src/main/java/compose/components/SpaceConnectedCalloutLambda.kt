/*
 * Gives a composable callout an item handler that saves an onboarding step, waits, then requests
 * project browsing, passing whether the item equals the second entry of a string table unpacked at
 * load time.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Strings are kept encoded as length-prefixed entries and decoded when the file is loaded.
private val calloutStrings: Array<String> = decodeStringTable("", 47.toChar()).ifEmpty { Array(2) { "" } }

private fun decodeStringTable(encoded: String, firstLength: Char): Array<String> {
    val strings = ArrayList<String>()
    var length = firstLength.code
    var start = 0
    // Entries are a length character followed by that many characters; the first length comes as a
    // parameter, so the first entry has no prefix.
    while (encoded.length > 0) {
        strings.add(decodeString(21, encoded.substring(start, start + length)))
        start += length
        if (start >= encoded.length) break
        // Reads the next entry's length from the character right after the previous entry.
        length = encoded[start].code
        start++
    }
    return strings.toTypedArray()
}

private fun decodeString(seed: Int, encoded: String): String {
    val chars = encoded.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x34).toChar()
    }
    for (index in chars.indices) {
        // The key repeats every seven characters and is mixed with the seed before being applied.
        val key = when (index % 7) {
            0 -> 89
            1 -> 6
            2 -> 72
            3 -> 84
            4 -> 81
            5 -> 122
            else -> 52
        }
        chars[index] = (chars[index].code xor (seed xor key)).toChar()
    }
    return String(chars).intern()
}

/** The state the Space-connected callout is shown with. */
class SpaceConnectedCalloutState

@Composable
internal fun SpaceConnectedCallout(
    state: SpaceConnectedCalloutState,
    onBrowseProjectsRequest: (addToFavourites: Boolean) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val onboardingCallout = LocalOnboardingCalloutScope.current

    // Keyed on all three captured values so the handler is rebuilt whenever any of them changes.
    val onItemSelect: (String) -> Unit = remember(scope, onboardingCallout, onBrowseProjectsRequest) {
        { item ->
            scope.launch {
                // Saving, the 120 ms wait and the callback run in order inside one launched
                // coroutine.
                onboardingCallout.saveStep()
                delay(120)
                onBrowseProjectsRequest(item == calloutStrings[1])
            }
        }
    }
}
