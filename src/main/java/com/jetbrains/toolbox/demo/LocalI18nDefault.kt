/*
 * Default for the I18n local that throws IllegalStateException whenever invoked; errorMessage is
 * computed once at object initialization.
 */
package com.jetbrains.toolbox.demo

import org.xnap.commons.i18n.I18n

internal object LocalI18nDefault : () -> I18n {
  private val errorMessage = decryptString(
    64,
    toXorChars("")
  )

  override fun invoke(): I18n {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    // Single-char input gets an extra XOR with 89, matching the index-6 constant below.
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 89).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // The mask at index 0 is 64 xor 83 = 19.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 83
        1 -> 126
        2 -> 79
        3 -> 28
        4 -> 48
        5 -> 6
        else -> 89
      })).toChar()
    }
    return String(chars).intern()
  }
}
