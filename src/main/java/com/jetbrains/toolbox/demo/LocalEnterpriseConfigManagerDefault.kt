/*
 * Fallback for the EnterpriseConfigManager local: each invocation throws IllegalStateException
 * with a message built at object initialization by toXorChars followed by decryptString.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager

internal object LocalEnterpriseConfigManagerDefault : () -> EnterpriseConfigManager {
  private val errorMessage = decryptString(
    83,
    toXorChars("")
  )

  override fun invoke(): EnterpriseConfigManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 65).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // The entries repeat every seven chars; index 7 reuses entry 0, giving the mask 83 xor 61 =
      // 110.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 61
        1 -> 106
        2 -> 118
        3 -> 84
        4 -> 80
        5 -> 1
        else -> 65
      })).toChar()
    }
    // intern returns the pooled instance for equal text.
    return String(chars).intern()
  }
}
