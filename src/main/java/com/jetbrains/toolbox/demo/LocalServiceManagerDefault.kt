/*
 * Throws IllegalStateException from every invocation, serving as the default for the
 * ServiceManager local; the message is computed once at object initialization.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.ServiceManager

internal object LocalServiceManagerDefault : () -> ServiceManager {
  private val errorMessage = decryptString(
    103,
    toXorChars("")
  )

  override fun invoke(): ServiceManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 7).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // Each char is XORed with key xor entry i % 7, which is 103 xor 125 = 26 at index 0.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 125
        1 -> 52
        2 -> 16
        3 -> 124
        4 -> 98
        5 -> 114
        else -> 7
      })).toChar()
    }
    return String(chars).intern()
  }
}
