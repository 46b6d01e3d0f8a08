/*
 * Default factory for the FeedjetManager local: invoke always throws IllegalStateException with a
 * message prepared once as the object initializes.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.FeedjetManager

internal object LocalFeedjetManagerDefault : () -> FeedjetManager {
  private val errorMessage = decryptString(
    48,
    toXorChars("")
  )

  override fun invoke(): FeedjetManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 63).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // The mask for each char is key xor entry i % 7, for example 48 xor 98 = 82 at index 0 or 7.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 98
        1 -> 85
        2 -> 95
        3 -> 35
        4 -> 55
        5 -> 119
        else -> 63
      })).toChar()
    }
    return String(chars).intern()
  }
}
