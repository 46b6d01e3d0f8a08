/*
 * Default for the ThemeManager local; every call throws IllegalStateException with errorMessage,
 * which toXorChars and decryptString build once at object initialization.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ThemeManager

internal object LocalThemeManagerDefault : () -> ThemeManager {
  private val errorMessage = decryptString(
    19,
    toXorChars("")
  )

  override fun invoke(): ThemeManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 66).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // The mask at index 0 or 7 is 19 xor 37 = 54; index 6 uses 66.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 37
        1 -> 39
        2 -> 29
        3 -> 30
        4 -> 49
        5 -> 71
        else -> 66
      })).toChar()
    }
    // intern maps equal text to one pooled String.
    return String(chars).intern()
  }
}
