/*
 * Default for the OSIntegrationManager local; each call throws IllegalStateException with a
 * message computed once during object initialization through toXorChars and decryptString.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.OSIntegrationManager

internal object LocalOsIntegrationDefault : () -> OSIntegrationManager {
  private val errorMessage = decryptString(
    23,
    toXorChars("")
  )

  override fun invoke(): OSIntegrationManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 86).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // Key and entry i % 7 are XORed first; at i = 0 that gives 23 xor 26 = 13.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 26
        1 -> 40
        2 -> 31
        3 -> 121
        4 -> 70
        5 -> 105
        else -> 86
      })).toChar()
    }
    return String(chars).intern()
  }
}
