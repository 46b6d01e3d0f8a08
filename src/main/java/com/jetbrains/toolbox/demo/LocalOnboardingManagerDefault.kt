/*
 * Default factory for the OnboardingManager local: calling it throws IllegalStateException, whose
 * message decryptString derives once, at object initialization, from the output of toXorChars.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.OnboardingManager

internal object LocalOnboardingManagerDefault : () -> OnboardingManager {
  private val errorMessage = decryptString(
    76,
    toXorChars("")
  )

  override fun invoke(): OnboardingManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 88).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // With key 76, index 0 or 7 XORs the char with 76 xor 24 = 84.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 24
        1 -> 93
        2 -> 62
        3 -> 51
        4 -> 79
        5 -> 28
        else -> 88
      })).toChar()
    }
    return String(chars).intern()
  }
}
