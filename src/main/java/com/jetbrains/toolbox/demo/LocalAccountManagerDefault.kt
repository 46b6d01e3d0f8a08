/*
 * Default factory for the AccountManager composition local: every call throws
 * IllegalStateException carrying a message that toXorChars and decryptString build once, when the
 * object initializes.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.accounts.AccountManager

internal object LocalAccountManagerDefault : () -> AccountManager {
  private val errorMessage = decryptString(
    16,
    toXorChars("")
  )

  override fun invoke(): AccountManager {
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
      // The mask is key xor a table entry chosen by i % 7; index 0 or 7 gives 16 xor 25 = 9.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 25
        1 -> 74
        2 -> 123
        3 -> 57
        4 -> 90
        5 -> 117
        else -> 120
      })).toChar()
    }
    return String(chars).intern()
  }
}
