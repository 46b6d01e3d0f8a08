/*
 * Default factory of the EnterpriseInvitationManager local; it throws IllegalStateException on any
 * call, with errorMessage computed once during object initialization.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager

internal object LocalEnterpriseInviteManagerDefault : () -> EnterpriseInvitationManager {
  private val errorMessage = decryptString(
    99,
    toXorChars("")
  )

  override fun invoke(): EnterpriseInvitationManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    // Only a single-char array is changed, XORed with 73; arrays of any other length are returned
    // as they came.
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 73).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // At i = 0 the mask is 99 xor 94 = 61.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 94
        1 -> 2
        2 -> 79
        3 -> 6
        4 -> 41
        5 -> 105
        else -> 73
      })).toChar()
    }
    return String(chars).intern()
  }
}
