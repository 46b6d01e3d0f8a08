/*
 * Default factory for the StorageManager local: invoking it throws IllegalStateException, and the
 * message is computed once at object initialization.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.StorageManager

internal object LocalStorageManagerDefault : () -> StorageManager {
  private val errorMessage = decryptString(
    63,
    toXorChars("")
  )

  override fun invoke(): StorageManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 24).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // Chars are XORed in place with key xor entry i % 7, for example 63 xor 90 = 101 at index 0.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 90
        1 -> 117
        2 -> 110
        3 -> 12
        4 -> 110
        5 -> 26
        else -> 24
      })).toChar()
    }
    return String(chars).intern()
  }
}
