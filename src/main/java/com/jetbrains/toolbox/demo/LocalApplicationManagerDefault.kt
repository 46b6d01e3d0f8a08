/*
 * Supplies the default for the ApplicationManager local but never returns one: invoke throws
 * IllegalStateException with errorMessage, which is computed once when the object first
 * initializes.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationManager

internal object LocalApplicationManagerDefault : () -> ApplicationManager {
  private val errorMessage = decryptString(
    55,
    toXorChars("")
  )

  override fun invoke(): ApplicationManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 120).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // XOR with the same mask restores the original char; at i = 0 the mask is 55 xor 41 = 30,
      // and i = 6 uses 120.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 41
        1 -> 41
        2 -> 122
        3 -> 67
        4 -> 98
        5 -> 6
        else -> 120
      })).toChar()
    }
    return String(chars).intern()
  }
}
