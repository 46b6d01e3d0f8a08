/*
 * Default for the SettingsManager local: invoke throws IllegalStateException with errorMessage,
 * computed once at object initialization by toXorChars and then decryptString.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.SettingsManager

internal object LocalSettingsManagerDefault : () -> SettingsManager {
  private val errorMessage = decryptString(
    107,
    toXorChars("")
  )

  override fun invoke(): SettingsManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 12).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // The seven-entry cycle restarts at i = 7; the mask at index 0 is 107 xor 27 = 112.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 27
        1 -> 56
        2 -> 31
        3 -> 26
        4 -> 98
        5 -> 107
        else -> 12
      })).toChar()
    }
    return String(chars).intern()
  }
}
