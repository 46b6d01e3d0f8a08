/*
 * Default for the StatisticsManager local that throws IllegalStateException on each invocation,
 * using a message built once when the object initializes.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.StatisticsManager

internal object LocalStatisticsManagerDefault : () -> StatisticsManager {
  private val errorMessage = decryptString(
    26,
    toXorChars("")
  )

  override fun invoke(): StatisticsManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 124).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // key xor entry i % 7 gives the mask; at i = 0 it is 26 xor 11 = 17, and at i = 6 it is 26
      // xor 124 = 102.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 11
        1 -> 105
        2 -> 122
        3 -> 80
        4 -> 34
        5 -> 32
        else -> 124
      })).toChar()
    }
    return String(chars).intern()
  }
}
