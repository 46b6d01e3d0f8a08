package compose.components

import androidx.compose.foundation.ScrollState

/** Provides a default function that throws an error when no scroll state is found. */
val UnsupportedScrollState: () -> ScrollState = { throw IllegalStateException(unsupportedMessage) }

/** The error message for the [UnsupportedScrollState] function. */
private val unsupportedMessage = decodeString(94, "")

private fun decodeString(key: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size == 1) chars[0] = (chars[0].code xor 3).toChar()
    val mask = intArrayOf(25, 57, 36, 47, 91, 124, 3)
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    return String(chars).intern()
}
