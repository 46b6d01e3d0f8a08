/*
 * Renders the header of the automatically installed tools column, showing how many entries
 * `model.auto` holds and passing a visibility flag to `ColumnHeader`. The flag comes from a
 * nullable in-memory override when one is set, and otherwise from the persisted storage setting.
 * The title text is looked up through `i18n` from a string table built once in the companion
 * object.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import org.xnap.commons.i18n.I18n

internal class AutoToolsHeader(
  private val model: ModelJson,
  private val enforcedAutoToolsVisibility: MutableState<Boolean?>,
  private val storage: State<Storage>,
  private val i18n: I18n,
) {
  @Composable
  operator fun invoke() {
    // `visible` is the inverse of the active setting: a null override negates
    // `displayAutomaticallyInstalledTools`, so with the override null and that setting true,
    // `visible` is false. A non-null override is negated directly.
    ColumnHeader(
      count = model.auto.size,
      visible = when (enforcedAutoToolsVisibility.value) {
        null -> !storage.value.displayAutomaticallyInstalledTools
        false -> true
        true -> false
      },
    ) {
      Text(text = i18n.tr(strings[0]))
    }
  }

  private companion object {
    // Length-prefixed segments, each XOR-encoded.
    private val strings: Array<String?> = Array<String?>(2) { "" }.also { table ->
      val encoded = ""
      var index = 0
      var segmentLength = '\u0017'.code
      var position = -1
      while (encoded.length > 0) {
        position++
        table[index++] = decode(56, prepare(encoded.substring(position, position + segmentLength)))
        position += segmentLength
        if (position >= encoded.length) break
        segmentLength = encoded[position].code
      }
    }

    private fun prepare(segment: String): CharArray {
      val chars = segment.toCharArray()
      if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x12).toChar()
      }
      return chars
    }

    /**
     * Each char is XORed with `key xor mask`, where the mask repeats every seven positions;
     * applying the same call twice restores the input.
     */
    private fun decode(key: Int, chars: CharArray): String {
      for (i in chars.indices) {
        val mask = when (i % 7) {
          0 -> 40
          1 -> 9
          2 -> 96
          3 -> 50
          4 -> 83
          5 -> 70
          else -> 18
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
