/*
 * Default factory for the ProjectsManager local that never returns, throwing IllegalStateException
 * with errorMessage, which is built once at object initialization.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.manager.ProjectsManager

internal object LocalProjectsManagerDefault : () -> ProjectsManager {
  private val errorMessage = decryptString(
    45,
    toXorChars("")
  )

  override fun invoke(): ProjectsManager {
    throw IllegalStateException(errorMessage)
  }

  private fun toXorChars(str: String): CharArray {
    val chars = str.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 91).toChar()
    }
    return chars
  }

  private fun decryptString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      // i = 0 and i = 7 both use the mask 45 xor 102 = 75; i = 6 uses 91.
      chars[i] = (chars[i].code xor (key xor when (i % 7) {
        0 -> 102
        1 -> 50
        2 -> 72
        3 -> 52
        4 -> 30
        5 -> 76
        else -> 91
      })).toChar()
    }
    return String(chars).intern()
  }
}
