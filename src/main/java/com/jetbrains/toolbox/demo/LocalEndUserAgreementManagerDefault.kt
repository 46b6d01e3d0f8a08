/*
 * Default factory for the EndUserAgreementManager local that never produces one: invoke throws
 * IllegalStateException using errorMessage, which is fixed once the object initializes.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.EndUserAgreementManager

internal object LocalEndUserAgreementManagerDefault : () -> EndUserAgreementManager {
  private val errorMessage = decryptString(
    71,
    toXorChars("")
  )

  override fun invoke(): EndUserAgreementManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 87).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // i % 7 selects the table entry XORed into key; for example, i = 0 gives 71 xor 8 = 79, so
      // that char is XORed with 79.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 8
        1 -> 40
        2 -> 106
        3 -> 71
        4 -> 30
        5 -> 45
        else -> 87
      })).toChar()
    }
    return String(chars).intern()
  }
}
