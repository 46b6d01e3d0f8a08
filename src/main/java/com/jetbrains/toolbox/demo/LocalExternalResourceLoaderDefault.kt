/*
 * Provides the default for the ExternalResourceLoader local, which always throws
 * IllegalStateException; its message is produced once at object initialization from toXorChars and
 * decryptString.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ExternalResourceLoader

internal object LocalExternalResourceLoaderDefault : () -> ExternalResourceLoader {
  private val errorMessage = decryptString(
    94,
    toXorChars("")
  )

  override fun invoke(): ExternalResourceLoader {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 124).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // Each index XORs key with entry i % 7; i = 0 yields 94 xor 13 = 83, and index 6 uses 124.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 13
        1 -> 94
        2 -> 59
        3 -> 42
        4 -> 2
        5 -> 83
        else -> 124
      })).toChar()
    }
    return String(chars).intern()
  }
}
