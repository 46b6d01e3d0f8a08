/*
 * Formats a byte count with 1024-based units, up to TB.
 */
package com.jetbrains.toolbox

import java.util.Locale

private val SIZE_UNITS = listOf("B", "KB", "MB", "GB", "TB")

/** [bytes] for people: in the largest unit that keeps the number at 1 or more, with [decimals] digits after the point. */
fun humanFileSize(bytes: Long, decimals: Int): String {
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < SIZE_UNITS.lastIndex) {
        value /= 1024
        unit++
    }
    // 1536 bytes with 1 decimal gives "1.5 KB", and 500 gives "500 B" with no decimals;
    // Locale.ROOT keeps the decimal point a dot.
    return if (unit == 0) "$bytes B" else "%.${decimals}f %s".format(Locale.ROOT, value, SIZE_UNITS[unit])
}
