/*
 * Default factory for the ApplicationWindow local; invoking it throws IllegalStateException whose
 * message is derived once from toXorChars and decryptString during object initialization.
 */
package com.jetbrains.toolbox.demo

import compose.ApplicationWindow

internal object LocalApplicationWindowDefault : () -> ApplicationWindow {
  private val errorMessage = decryptString(
    63,
    toXorChars("")
  )

  override fun invoke(): ApplicationWindow {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    // Only a one-char array is altered, XORed with 23, the same constant the index-6 branch uses;
    // arrays of other lengths pass through unchanged.
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 23).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 104
        1 -> 97
        2 -> 16
        3 -> 44
        4 -> 127
        5 -> 42
        else -> 23
      })).toChar()
    }
    return String(chars).intern()
  }
}
