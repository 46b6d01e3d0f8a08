package compose.components

import androidx.compose.ui.unit.IntSize

/** Provides a default function that throws an error when no viewport size is found. */
val UnsupportedViewportSize: () -> IntSize = { throw IllegalStateException(unsupportedSizeMessage) }

/** The error message for the [UnsupportedViewportSize] function. */
private val unsupportedSizeMessage = decodeString(1, "")

private fun decodeString(key: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size == 1) chars[0] = (chars[0].code xor 0x25).toChar()
    val mask = intArrayOf(86, 61, 107, 83, 96, 98, 37)
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    return String(chars).intern()
}
