/*
 * Default factory for the SnackbarManager local; every call throws IllegalStateException with a
 * message produced once at object initialization.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.SnackbarManager

internal object LocalSnackbarManagerDefault : () -> SnackbarManager {
  private val errorMessage = decryptString(
    38,
    toXorChars("")
  )

  override fun invoke(): SnackbarManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    // Only a length-1 array changes, XORed with 39, the same value the index-6 branch uses.
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 39).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // The mask at index 0 is 38 xor 50 = 20.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 50
        1 -> 73
        2 -> 59
        3 -> 47
        4 -> 71
        5 -> 11
        else -> 39
      })).toChar()
    }
    return String(chars).intern()
  }
}
