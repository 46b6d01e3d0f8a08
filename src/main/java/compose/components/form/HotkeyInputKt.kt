/*
 * Captures a keyboard shortcut in a form field. HotkeyInput intercepts each preview key event and
 * turns its AWT event into a string of modifier labels plus a key label through convertToShortcut.
 * It reports the result through onValueChange only on presses that carry a character or an action
 * key. The shown text goes through beautifyShortcut, which on macOS removes label substrings from
 * the stored value. A link button, visible while value is not empty, clears the shortcut by
 * reporting an empty string, and loadStrings builds both label tables once when the file loads.
 */
package compose.components.form

import androidx.compose.animation.animateContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.LinkButton
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import jewel.Input
import java.awt.event.KeyEvent
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

// Modifier names and key labels used when building and displaying shortcuts.
private val strings: Array<String> =
  loadStrings(23, "", 8, 56, "", 5, 16, ::decodeShortcutString)

// Texts of the link button shown under the input.
private val linkStrings: Array<String> =
  loadStrings(4, "", 22, 113, "", 37, 112, ::decodeLinkString)

@Composable
fun HotkeyInput(
  value: String,
  onValueChange: (String) -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  readOnly: Boolean = false,
  label: String? = null,
  isErrorValue: Boolean = false,
) {
  val i18n = LocalI18n.current
  // Local copy of the shortcut, reset whenever the caller passes a new value, so a modifier
  // combination being held can be shown before anything is reported.
  val shortcutValue = remember(value) { mutableStateOf(value) }
  Field(
    modifier = Modifier.animateContentSize(defaultTween()),
    description = {
      FadeInOut(visible = value.isNotEmpty()) {
        DescriptionEntry(
            content = {
              LinkButton(
                  text = i18n.tr(linkStrings[3]),
                  onClick = remember(onValueChange) { { onValueChange("") } },
              )
            }
        )
      }
    }
  ) {
    val text = beautifyShortcut(shortcutValue.value)
    // The caret stays at the end of the text, and typing into the field itself does nothing
    // because onValueChange and onClear are no-ops; only key events change the content.
    Input(
      value =
        TextFieldValue(
          text = text,
          selection = TextRange(text.length),
        ),
      modifier =
        modifier.onPreviewKeyEvent(
          remember(shortcutValue, onValueChange, value) {
            { event: ComposeKeyEvent ->
              val keyEvent = event.awtEvent
              // Every event, including releases and bare modifier presses, updates the shown
              // shortcut.
              shortcutValue.value = convertToShortcut(keyEvent)
              val isKeyPressed = keyEvent.id == KeyEvent.KEY_PRESSED
              // Only presses with a character or an action key reach the caller; for example,
              // Shift held alone gives CHAR_UNDEFINED and no action key, so it is shown but not
              // reported.
              if (isKeyPressed && (keyEvent.isActionKey || keyEvent.keyChar != KeyEvent.CHAR_UNDEFINED)) {
                onValueChange(shortcutValue.value)
              }
              // An event with no modifiers and no key gives an empty string, so the last committed
              // value is restored instead of blanking the field.
              if (shortcutValue.value.isEmpty()) {
                shortcutValue.value = value
              }
              // Returning true consumes the event so the text field never handles it.
              true
            }
          }
        ),
      onValueChange = {},
      onClear = {},
      enabled = enabled,
      readOnly = readOnly,
      label = label,
      isError = isErrorValue,
    )
  }
}

/**
 * Joins labels with no separator, modifiers first in a fixed order and then at most one key label;
 * macOS checks Control, Alt, Shift, Meta, and other systems check Control, Meta, Shift, Alt,
 * AltGraph.
 */
fun convertToShortcut(e: KeyEvent): String {
  val list = ArrayList<String>()
  if (OS.isMac) {
    if (e.isControlDown) {
      list.add(strings[11])
    }
    if (e.isAltDown) {
      list.add(strings[16])
    }
    if (e.isShiftDown) {
      list.add(strings[7])
    }
    if (e.isMetaDown) {
      list.add(strings[9])
    }
  } else {
    if (e.isControlDown) {
      list.add(strings[12])
    }
    if (e.isMetaDown) {
      list.add(strings[18])
    }
    if (e.isShiftDown) {
      list.add(strings[21])
    }
    if (e.isAltDown) {
      list.add(strings[17])
    }
    if (e.isAltGraphDown) {
      list.add(strings[8])
    }
  }
  if (e.keyChar != KeyEvent.CHAR_UNDEFINED) {
    // The key code is converted rather than the typed character, so with Shift held the letter A
    // still shows as A; letters are uppercased and Escape gets its own label.
    val rawKeyChar = e.keyCode.toChar()
    list.add(
      rawKeyChar
        .let {
          if (it.isLetter()) {
            it.uppercaseChar()
          } else {
            if (it == KeyEvent.VK_ESCAPE.toChar()) {
              strings[2]
            } else {
              it
            }
          }
        }
        .toString()
    )
  } else if (e.isActionKey) {
    // Keys without a character, such as arrow or function keys, use the AWT display name for their
    // key code.
    list.add(KeyEvent.getKeyText(e.keyCode))
  }
  return list.joinToString("")
}

@Composable
private fun beautifyShortcut(value: String): String {
  if (value.isEmpty()) return value
  // Only macOS text is rewritten; other systems show the stored string unchanged.
  if (!OS.isMac) return value
  val charConverterValue = value.replace("", "")
  return charConverterValue
      .replace(strings[18], "")
      .replace(strings[14], "")
      .replace(strings[21], "")
      .replace(strings[0], "")
      .replace(strings[12], "")
      .replace(strings[17], "")
      .replace(strings[3], "")
      .replace(strings[22], "")
      .replace(strings[10], "")
      .replace(strings[4], "")
      .replace(strings[6], "")
      .replace(strings[19], "")
}

// Splits two encoded blocks into length-prefixed chunks and decodes each chunk with the block's key.
private fun loadStrings(
  size: Int,
  firstBlock: String,
  firstChunkLength: Int,
  firstKey: Int,
  secondBlock: String,
  secondChunkLength: Int,
  secondKey: Int,
  decode: (Int, String) -> String,
): Array<String> {
  val result = Array<String?>(size) { "" }
  var count = 0
  var block = firstBlock
  var chunkLength = firstChunkLength
  var key = firstKey
  var inSecondBlock = false
  var position = -1
  // Each block starts at position -1 so that the first chunk begins at index 0. The char right
  // after a chunk gives, as its code, the length of the next chunk. When the first block runs out,
  // the second block is read with its own length and key, and the loop ends after the second
  // block.
  while (block.length > 0) {
    position++
    result[count++] = decode(key, block.substring(position, position + chunkLength))
    position += chunkLength
    if (position < block.length) {
      chunkLength = block[position].code
      continue
    }
    if (inSecondBlock) break
    inSecondBlock = true
    block = secondBlock
    chunkLength = secondChunkLength
    key = secondKey
    position = -1
  }
  @Suppress("UNCHECKED_CAST")
  return result as Array<String>
}

private fun decodeShortcutString(key: Int, chunk: String): String {
  val chars = chunk.toCharArray()
  // A one-char chunk gets one extra XOR before the cyclic pass.
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 0x5c).toChar()
  }
  // Each char is XORed with the key combined with a mask that repeats every seven positions, and
  // the result is interned.
  for (index in chars.indices) {
    val mask =
      when (index % 7) {
        0 -> 74
        1 -> 88
        2 -> 17
        3 -> 126
        4 -> 15
        5 -> 121
        else -> 92
      }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  return String(chars).intern()
}

private fun decodeLinkString(key: Int, chunk: String): String {
  val chars = chunk.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor 2).toChar()
  }
  // Same scheme as the shortcut decoder, with its own single-char XOR and its own seven-value mask
  // cycle.
  for (index in chars.indices) {
    val mask =
      when (index % 7) {
        0 -> 92
        1 -> 90
        2 -> 57
        3 -> 103
        4 -> 103
        5 -> 93
        else -> 2
      }
    chars[index] = (chars[index].code xor (key xor mask)).toChar()
  }
  return String(chars).intern()
}
