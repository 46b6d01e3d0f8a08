/*
 * Describes a keyboard shortcut as AWT key codes for modifiers and one key, tests Compose key
 * events against it, and renders it as text. Matching and equality treat modifiers as a set;
 * aliases take part in neither.
 */
package compose.navigation

import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode

import com.jetbrains.toolbox.OS

import java.awt.event.KeyEvent

class Hotkey(private val modifiers: List<Int>, private val key: Int, val aliases: List<Hotkey> = emptyList()) {
  constructor(key: Int) : this(emptyList(), key)

  constructor(modifier: Int, key: Int, aliases: List<Hotkey> = emptyList()) : this(
    listOf(modifier),
    key,
    aliases,
  )

  override fun toString(): String {
    return stringify(modifiers, key)
  }

  /**
   * True only when the native key code equals the key and the pressed modifiers, mapped to AWT
   * codes, are exactly the required ones; for Ctrl+S, pressing Ctrl+Shift+S fails because Shift is
   * extra.
   */
  fun matches(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
    if (key != event.key.nativeKeyCode) {
      return false
    }

    val allModifiers = mutableListOf<Int>()
    if (event.isAltPressed) {
      allModifiers.add(KeyEvent.VK_ALT)
    }
    if (event.isCtrlPressed) {
      allModifiers.add(KeyEvent.VK_CONTROL)
    }
    if (event.isShiftPressed) {
      allModifiers.add(KeyEvent.VK_SHIFT)
    }
    if (event.isMetaPressed) {
      allModifiers.add(KeyEvent.VK_META)
    }
    if (allModifiers.containsAll(modifiers) && modifiers.containsAll(allModifiers)) {
      return true
    } else {
      return false
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as Hotkey

    // Equal sizes plus containsAll compare the modifiers as sets when neither list holds
    // duplicates.
    return modifiers.size == other.modifiers.size && modifiers.containsAll(other.modifiers) && key == other.key
  }

  override fun hashCode(): Int {
    // Hashes the modifier set so that equal hotkeys listing modifiers in different orders hash
    // alike.
    var result = modifiers.toSet().hashCode()
    result = 31 * result + key.hashCode()
    return result
  }

  companion object {
    fun stringify(modifiers: List<Int> = emptyList(), key: Int): String {
      // A bare space with no modifiers renders as an empty string.
      if (modifiers.isEmpty() && key == KeyEvent.VK_SPACE) {
        return ""
      }
      return (modifiers.map { KeyEvent.getKeyText(it) } + KeyEvent.getKeyText(key)).joinToString(if (OS.isMac) "" else "")
    }
  }
}
