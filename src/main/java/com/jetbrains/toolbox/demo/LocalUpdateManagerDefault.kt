/*
 * Default for the UpdateManager local: each invocation throws IllegalStateException whose message
 * is computed once during object initialization.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.UpdateManager

internal object LocalUpdateManagerDefault : () -> UpdateManager {
  private val errorMessage = decryptString(
    26,
    toXorChars("")
  )

  override fun invoke(): UpdateManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    // One-char input gets an extra XOR with 112, equal to the index-6 constant.
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 112).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // The mask at index 0 is 26 xor 121 = 99.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 121
        1 -> 112
        2 -> 71
        3 -> 123
        4 -> 70
        5 -> 5
        else -> 112
      })).toChar()
    }
    return String(chars).intern()
  }
}
