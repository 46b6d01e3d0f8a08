/*
 * Acts as the ApplicationDiskUsage local's default: each call throws IllegalStateException with a
 * message computed once at object initialization.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ApplicationDiskUsage

internal object LocalDiskUsageDefault : () -> ApplicationDiskUsage {
  private val errorMessage = decryptString(
    87,
    toXorChars("")
  )

  override fun invoke(): ApplicationDiskUsage {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 81).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // The array is rewritten in place; at i = 0 or 7 the mask is 87 xor 14 = 89, and i = 6 falls
      // to the else value 81.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 14
        1 -> 93
        2 -> 110
        3 -> 105
        4 -> 53
        5 -> 79
        else -> 81
      })).toChar()
    }
    return String(chars).intern()
  }
}
