/*
 * Draws the settings icon with a label decoded once from a single string rather than a table,
 * using key 74 and this file's masks.
 */
package compose.views

import androidx.compose.runtime.Composable

import jewel.Icon
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.settings

internal val settingsIcon: @Composable () -> Unit = {
    Icon(Icon.settings, label, 2.unit, 3.unit)
}

private val label = decode(74, toChars(""))

private fun toChars(value: String): CharArray {
    val chars = value.toCharArray()
    // single characters get an extra mask
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x53).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    val mask = intArrayOf(84, 72, 50, 70, 18, 86, 83)
    for (index in chars.indices) {
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    return String(chars).intern()
}
